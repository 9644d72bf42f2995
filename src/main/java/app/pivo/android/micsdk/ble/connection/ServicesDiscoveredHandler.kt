/*
 * Checks discovered GATT services for the service UUID and reports a connection failure if it is
 * absent. When the service is present and the client still counts as connected, it subscribes to
 * notifications over the shared connection and keeps that subscription in client.subscriptions, so
 * a reset stops it. A null services object does nothing.
 */
package app.pivo.android.micsdk.ble.connection

import app.pivo.android.micsdk.ble.BleUuids
import com.polidea.rxandroidble.RxBleDeviceServices
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

internal class ServicesDiscoveredHandler(val client: PivoMicBleClient) : Action1<RxBleDeviceServices?> {

    override fun call(rxBleDeviceServices: RxBleDeviceServices?) {
        rxBleDeviceServices?.run {
            val pivoService = rxBleDeviceServices
                    .bluetoothGattServices.find { it.uuid == BleUuids.serviceUuid }

            if (pivoService?.uuid == null) {
                client.callback.onConnectionFailure()
                return
            }

            // If the connection dropped during discovery, no notification subscription is made.
            if (client.isConnected()) {
                val subscription = client.connectionObservable
                        ?.flatMap(NotificationSetupFunc)
                        ?.doOnNext(NotificationReadyAction(client))
                        ?.flatMap(ObservableIdentityFunc.INSTANCE)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe(DataForwardAction(client), NotificationErrorAction(client))
                client.subscriptions.add(subscription)
            }
        }
    }
}
