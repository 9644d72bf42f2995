/*
 * Rx action that only logs "onProgress" at debug level under the owning client's tag; it changes
 * no state and calls no callback.
 */
package app.pivo.android.micsdk.ble.connection;

import android.util.Log;

import rx.functions.Action0;

public final class ProgressAction implements Action0 {
    public final PivoMicBleClient owner;

    public ProgressAction(PivoMicBleClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void call() {
        Log.d(this.owner.tag, "onProgress");
    }
}
