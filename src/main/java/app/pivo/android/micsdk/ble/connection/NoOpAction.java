/*
 * A stateless Rx action whose call does nothing; INSTANCE is shared.
 */
package app.pivo.android.micsdk.ble.connection;

import rx.functions.Action0;

public final class NoOpAction implements Action0 {
    public static final NoOpAction INSTANCE = new NoOpAction();

    @Override
    public final void call() {
    }
}
