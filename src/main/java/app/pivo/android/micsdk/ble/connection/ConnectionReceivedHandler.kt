/*
 * Starts GATT service discovery once a connection is established, delivering the result on the
 * main thread to ServicesDiscoveredHandler and errors to ErrorHandlerAction. The subscription goes
 * into client.subscriptions, so resetSubscriptions cancels a discovery still in progress.
 */
package app.pivo.android.micsdk.ble.connection

import com.polidea.rxandroidble.RxBleConnection
import rx.android.schedulers.AndroidSchedulers

internal class ConnectionReceivedHandler(private val client: PivoMicBleClient) : (RxBleConnection) -> Unit {
    override fun invoke(connection: RxBleConnection) {
        val subscription = connection.discoverServices()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(ProgressAction(client))
                .subscribe(ServicesDiscoveredHandler(client), ErrorHandlerAction(client))
        client.subscriptions.add(subscription)
    }
}
