/*
 * Passes each non-null byte array from an Rx stream to the owning client's callback onData, and
 * drops null items without notice.
 */
package app.pivo.android.micsdk.ble.connection;

import rx.functions.Action1;

public final class DataForwardAction implements Action1<byte[]> {
    public final PivoMicBleClient owner;

    public DataForwardAction(PivoMicBleClient owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void call(byte[] data) {
        if (data != null) {
            this.owner.callback.onData(data);
        }
    }
}
