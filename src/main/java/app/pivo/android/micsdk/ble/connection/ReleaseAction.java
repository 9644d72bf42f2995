/*
 * Rx action that only calls the owning client's resetSubscriptions and keeps no state of its own.
 */
package app.pivo.android.micsdk.ble.connection;

import rx.functions.Action0;

public final class ReleaseAction implements Action0 {
    public final PivoMicBleClient owner;

    public ReleaseAction(PivoMicBleClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void call() {
        this.owner.resetSubscriptions();
    }
}
