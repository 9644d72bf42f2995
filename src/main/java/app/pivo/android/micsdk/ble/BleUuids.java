/*
 * Holds three Bluetooth UUIDs, parsed once when the class loads, named for a service, a write
 * characteristic and a notify characteristic.
 */
package app.pivo.android.micsdk.ble;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public final class BleUuids {

    @NotNull
    public static final BleUuids INSTANCE = new BleUuids();

    /**
     * These fields are static and not final, so any assignment elsewhere changes the value for
     * every reader.
     */
    public static java.util.UUID serviceUuid = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    public static java.util.UUID writeUuid = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    public static java.util.UUID notifyUuid = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
}
