package app.pivo.android.micsdk.ble.connection;

import rx.functions.Action1;

/**
 * Any error in the setup stream is reported to the callback as onConnectionFailure.
 */
public final class ErrorHandlerAction implements Action1<Throwable> {
    public final PivoMicBleClient owner;

    public ErrorHandlerAction(PivoMicBleClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void call(Throwable error) {
        this.owner.callback.onConnectionFailure();
    }
}
