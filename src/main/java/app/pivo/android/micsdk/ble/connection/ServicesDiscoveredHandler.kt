package app.pivo.android.micsdk.ble.connection

import app.pivo.android.micsdk.ble.BleUuids
import com.polidea.rxandroidble.RxBleDeviceServices
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

internal class ServicesDiscoveredHandler(val manager: PivoMicBleClient) : Action1<RxBleDeviceServices?> {

    override fun call(rxBleDeviceServices: RxBleDeviceServices?) {
        rxBleDeviceServices?.run {
            val pivoService = rxBleDeviceServices
                    .bluetoothGattServices.find { it.uuid == BleUuids.serviceUuid }

            // A device lacking the expected service is treated like a failed connection and
            // reported through the callback.
            if (pivoService?.uuid == null) {
                manager.callback.onConnectionFailure()
                return
            }

            // Notifications are set up only while still connected; a later connection drop simply
            // skips this step.
            if (manager.isConnected()) {
                // The shared connection is reused, so this subscription does not open a second
                // link.
                val subscription = manager.connectionObservable
                        ?.flatMap(NotificationSetupFunc)
                        ?.doOnNext(NotificationReadyAction(manager))
                        ?.flatMap(ObservableIdentityFunc.INSTANCE)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe(DataForwardAction(manager), NotificationErrorAction(manager))
                manager.subscriptions.add(subscription)
            }
        }
    }
}
