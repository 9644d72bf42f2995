package app.pivo.android.micsdk.ble.connection;

import android.util.Log;

import rx.functions.Action1;

/**
 * Only logs the failure, so callers that need onConnectionFailure must also attach
 * ErrorHandlerAction.
 */
public final class NotificationErrorAction implements Action1<Throwable> {
    public final PivoMicBleClient owner;

    public NotificationErrorAction(PivoMicBleClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void call(Throwable error) {
        Log.e(this.owner.tag, "onNotificationSetup failed: " + error);
    }
}
