/*
 * Drives the BLE side of the mic: it scans for devices advertising the service UUID, connects to a
 * chosen device and writes bytes to the write characteristic. One RxBleClient is created at
 * construction. Scan, connection and write subscriptions are kept in three fields so that
 * resetSubscriptions can tear all of them down, and scan, connectTo, cancelScan and disconnect
 * each call it. A connection continues through ConnectionReceivedHandler and then
 * ServicesDiscoveredHandler. Connection and write failures reach callback.onConnectionFailure.
 */
package app.pivo.android.micsdk.ble.connection

import android.content.Context
import android.os.ParcelUuid
import android.util.Log
import app.pivo.android.micsdk.ble.BleUuids
import app.pivo.android.micsdk.util.PivoMicDevice
import com.polidea.rxandroidble.RxBleClient
import com.polidea.rxandroidble.RxBleConnection
import com.polidea.rxandroidble.RxBleDevice
import com.polidea.rxandroidble.scan.ScanFilter
import com.polidea.rxandroidble.scan.ScanSettings
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter
import java.util.LinkedList
import java.util.Queue
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.internal.util.SubscriptionList

class PivoMicBleClient(private val context: Context, @JvmField internal val callback: CommandSink) : MicConnection {
    @JvmField internal val tag = PivoMicBleClient::class.java.simpleName

    private var bleClient: RxBleClient? = null
    private var device: PivoMicDevice? = null
    private var bleDevice: RxBleDevice? = null
    /**
     * Non-null while a scan is active; scan uses it as a guard, and resetSubscriptions clears it.
     */
    @JvmField internal var scanSubscription: Subscription? = null

    /**
     * Holds one entry per write, in call order; each emitted write result unsubscribes the head
     * entry, so a failed write stays queued until the next reset.
     */
    private var writeSubscriptions: Queue<Subscription> = LinkedList()
    internal var subscriptions = SubscriptionList()
    /**
     * Shared connection stream; writes and notification setup flatMap over it, so they reuse the
     * one link instead of opening another.
     */
    internal var connectionObservable: Observable<RxBleConnection>? = null

    init {
        createBleClient()
    }

    override fun scan() {
        // A second scan call while one is running does nothing until a reset clears the field.
        if (scanSubscription != null) {
            return
        }

        // Any existing connection and pending writes are dropped before scanning starts.
        resetSubscriptions()

        scanSubscription =
                bleClient!!.scanBleDevices(
                                ScanSettings.Builder().build(),
                                ScanFilter.Builder()
                                        .setServiceUuid(ParcelUuid(BleUuids.serviceUuid))
                                        .build()
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnUnsubscribe(ReleaseAction(this))
                        .subscribe(ScanResultListener(this), NotFoundErrorAction(this))
    }

    override fun connectTo(device: PivoMicDevice) {
        this.device = device
        // The device is looked up by MAC address; establishConnection(false) connects directly
        // instead of waiting with autoConnect.
        bleDevice = bleClient!!.getBleDevice(device.getMacAddress())

        resetSubscriptions()
        connectionObservable =
                bleDevice?.establishConnection(false)
                        ?.doOnSubscribe(NoOpAction.INSTANCE)
                        ?.compose(ConnectionSharingAdapter())

        val subscription =
                connectionObservable?.subscribe(
                        ActionAdapter(ConnectionReceivedHandler(this)),
                        ActionAdapter(ConnectionFailureHandler(this))
                )

        // Storing it here lets resetSubscriptions close the connection.
        subscriptions.add(subscription)
    }

    override fun getConnectedDevice() = if (isConnected()) device else null

    /**
     * Both conditions are needed, e.g. a device that was only scanned and never passed to
     * connectTo has a null bleDevice, so this returns false.
     */
    override fun isConnected() =
            bleDevice?.connectionState == RxBleConnection.RxBleConnectionState.CONNECTED && connectionObservable != null

    override fun cancelScan() {
        resetSubscriptions()
    }

    override fun disconnect() {
        resetSubscriptions()
        // A deliberate disconnect is reported through the same failure callback as errors.
        callback.onConnectionFailure()
    }

    override fun write(bytes: ByteArray) {
        when {
            // Without a connection nothing is written, and the caller is told of a failure
            // instead.
            isConnected() -> {
                val subscription =
                        connectionObservable!!
                                .flatMap(WriteBytesFunc(bytes))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        object : Action1<ByteArray> {
                                            override fun call(o: ByteArray?) {
                                                // a finished write releases the oldest pending write subscription
                                                writeSubscriptions.poll()?.unsubscribe()
                                            }
                                        },
                                        object : Action1<Throwable> {
                                            override fun call(throwable: Throwable?) {
                                                Log.e(tag, "onWriteFailed: ${throwable}")
                                                callback.onConnectionFailure()
                                            }
                                        }
                                )

                writeSubscriptions.add(subscription)
            }
            else -> {
                callback.onConnectionFailure()
            }
        }
    }

    private fun createBleClient() {
        bleClient = RxBleClient.create(context)
    }

    fun resetSubscriptions() {
        scanSubscription?.unsubscribe()
        scanSubscription = null

        // An unsubscribed SubscriptionList immediately unsubscribes anything added later, so a
        // fresh list is needed for the next connection to stay alive.
        subscriptions.unsubscribe()
        subscriptions = SubscriptionList()

        // Cancels every write still in flight, including failed ones that were never polled.
        writeSubscriptions.forEach { it.unsubscribe() }
        writeSubscriptions = LinkedList()
    }

    private class WriteBytesFunc(private val bytes: ByteArray) :
            Func1<RxBleConnection, Observable<ByteArray>> {
        override fun call(connection: RxBleConnection): Observable<ByteArray> =
                connection.writeCharacteristic(BleUuids.writeUuid, bytes)
    }
}
