package app.pivo.android.micsdk.ble.connection;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the headset's notifications, and whether the link is ready or has failed.
 */
public interface CommandSink {
    /** Called once the notification stream is ready. */
    void onConnectionComplete();

    /** Called when connecting, discovery or a write failed, or on disconnect. */
    void onConnectionFailure();

    void onData(@NotNull final byte[] data);
}
