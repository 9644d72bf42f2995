/*
 * Maps a shared BLE connection to a notification stream on the notify characteristic, set up in
 * the library's COMPAT mode. Each emitted inner Observable carries the raw notification bytes.
 */
package app.pivo.android.micsdk.ble.connection

import app.pivo.android.micsdk.ble.BleUuids
import com.polidea.rxandroidble.NotificationSetupMode
import com.polidea.rxandroidble.RxBleConnection
import rx.Observable
import rx.functions.Func1

internal object NotificationSetupFunc : Func1<RxBleConnection, Observable<Observable<ByteArray>>> {
    override fun call(connection: RxBleConnection): Observable<Observable<ByteArray>> =
            connection.setupNotification(
                    BleUuids.notifyUuid,
                    NotificationSetupMode.COMPAT
            )
}
