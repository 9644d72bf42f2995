package app.pivo.android.micsdk.ble.connection;

import org.jetbrains.annotations.NotNull;

/**
 * Receives notification events; onStop and onStart mark whether setup succeeded or the link failed.
 */
public interface CommandSink {
    /** Called once the notification stream is ready. */
    void onStop();

    /** Called when connecting, discovery or a write failed, or on disconnect. */
    void onStart();

    void onData(@NotNull final byte[] data);
}
