/*
 * Rx error handler that only logs "NotFound" under the owning client's tag; it ignores the error
 * and tells no callback.
 */
package app.pivo.android.micsdk.ble.connection;

import android.util.Log;

import rx.functions.Action1;

public final class NotFoundErrorAction implements Action1<Throwable> {
    public final PivoMicBleClient owner;

    public NotFoundErrorAction(PivoMicBleClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void call(Throwable error) {
        Log.e(this.owner.tag, "NotFound");
    }
}
