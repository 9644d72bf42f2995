/*
 * Rx function that returns the given observable unchanged, which suits flatMap-style flattening of
 * a stream of observables into its items.
 */
package app.pivo.android.micsdk.ble.connection;

import rx.Observable;
import rx.functions.Func1;

public final class ObservableIdentityFunc implements Func1<Observable<byte[]>, Observable<? extends byte[]>> {
    public static final ObservableIdentityFunc INSTANCE = new ObservableIdentityFunc();

    @Override
    public Observable<? extends byte[]> call(Observable<byte[]> observable) {
        return observable;
    }

}
