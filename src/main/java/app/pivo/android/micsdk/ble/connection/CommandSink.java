package app.pivo.android.micsdk.ble.connection;

import org.jetbrains.annotations.NotNull;

/**
 * Receives notification events; onStop and onStart mark whether setup failed or succeeded.
 */
public interface CommandSink {
    /** Called when setting up the notification stream failed. */
    void onStop();

    /** Called once the notification stream is ready. */
    void onStart();

    void onData(@NotNull final byte[] data);
}
