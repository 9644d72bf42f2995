package app.pivo.android.micsdk.ble.connection;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Called with the notification stream once it is set up: reports the connection complete to the
 * owner's callback, then releases the owner's pending scan subscription.
 */
public final class NotificationReadyAction implements Action1<Observable<byte[]>> {
    public final PivoMicBleClient owner;

    public NotificationReadyAction(PivoMicBleClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void call(Observable<byte[]> observable) {
        // onConnectionComplete runs before the pending subscription is released, so the callback
        // sees readiness first.
        this.owner.callback.onConnectionComplete();
        // The notification stream is ready, so the pending subscription is no longer needed.
        final Subscription sub = this.owner.scanSubscription;
        if (sub != null) {
            sub.unsubscribe();
        }
        // Cleared even when it was already null, so a later check of the field never finds a stale
        // subscription.
        this.owner.scanSubscription = null;
    }
}
