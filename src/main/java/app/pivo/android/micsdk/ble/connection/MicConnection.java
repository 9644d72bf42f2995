/*
 * Declares scanning, connecting to a PivoMicDevice, writing command bytes and disconnecting, plus
 * queries for link state and the connected device, which may be null.
 */
package app.pivo.android.micsdk.ble.connection;

import app.pivo.android.micsdk.util.PivoMicDevice;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MicConnection {
    void connectTo(@NotNull PivoMicDevice device);

    void scan();

    void cancelScan();

    void disconnect();

    void write(@NotNull byte[] command);

    boolean isConnected();

    @Nullable
    PivoMicDevice getConnectedDevice();
}
