/*
 * Stand-in for the headset, a device that is not rebuilt here. It plays one headset on Robolectric's
 * Bluetooth shadows for the tests and the example (never part of the library): it advertises, takes
 * the GATT connection, reads each packet the SDK writes to fff2 and answers on fff1 in the layout that
 * HeadsetPacket reads, and sends the headset's own notices (command 32) when its caller asks.
 */
package headset

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import app.pivo.android.micsdk.ble.BleUuids
import java.util.UUID
import org.robolectric.Shadows.shadowOf

class HeadsetStandIn(
    var name: String,
    val mac: String,
    var battery: Int = 80,
    var serial: String = "PMH2AB01A2B3",
    var version: Int = 1,
    private val services: List<UUID> = listOf(BleUuids.serviceUuid)
) {
    // kept settings, as the raw values of the packets: LED, noise, sound, mic mode, bypass, earphone
    var led = 0
    var noise = 0
    var sound = 1
    var micMode = 1
    var bypass = 0xA0
    var earphone = 0

    val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
    private val notify = BluetoothGattCharacteristic(BleUuids.notifyUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    private val write = BluetoothGattCharacteristic(BleUuids.writeUuid, BluetoothGattCharacteristic.PROPERTY_WRITE, 0)
    private val main = Handler(Looper.getMainLooper())
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { gatt -> accept(gatt) }
    }

    /**
     * Advertises flags, the service fff0 (if it has it) and the name: the scans running
     * now whose filters match see it, and so does each scan started later.
     */
    fun advertise() {
        val service = if (BleUuids.serviceUuid in services) byteArrayOf(3, 3, 0xF0.toByte(), 0xFF.toByte()) else byteArrayOf()
        val record = byteArrayOf(2, 1, 6) + service + byteArrayOf((name.length + 1).toByte(), 9) + name.toByteArray()
        val result = ScanResult(device, ScanRecord.parseFromBytes(record), -50, System.nanoTime())
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        scanner.addScanResult(result)
        scanner.activeScans.filter { scan -> scan.scanFilters().all { it.matches(result) } }
            .forEach { it.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    fun pressMain(state: Int) = send(32, state, 0x01)

    fun pressPlus(state: Int) = send(32, state, 0x11)

    fun pressMinus(state: Int) = send(32, state, 0x21)

    fun goToSleep() = send(32, 0x10, 0x00)

    fun goOff() = send(32, 0x20, 0x00)

    fun plugEarphone(status: Int) {
        earphone = status
        send(32, status, 0x30)
    }

    private fun accept(gatt: BluetoothGatt) {
        this.gatt = gatt
        val shadow = shadowOf(gatt)
        for (uuid in services) {
            val service = BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            if (uuid == BleUuids.serviceUuid) {
                service.addCharacteristic(notify)
                service.addCharacteristic(write)
                shadow.allowCharacteristicNotification(notify)
            }
            shadow.addDiscoverableService(service)
        }
        val app = shadow.gattCallback
        this.app = app
        // sits between the shadow and the SDK's callback to read what the SDK writes
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
                app.onConnectionStateChange(gatt, status, newState)

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                val packet = characteristic.value.clone()
                app.onCharacteristicWrite(gatt, characteristic, status)
                main.post { answer(packet) }
            }
        })
        main.post { shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED) }
    }

    private fun answer(packet: ByteArray) {
        val value = packet[5].toInt() and 0xFF
        when (packet[2].toInt() and 0xFF) {
            3 -> send(3, 0xB0, version)
            4 -> send(4, 0, battery)
            16 -> { led = value; send(16, 0, led) }
            17 -> { noise = value; send(17, 0, noise) }
            18 -> { sound = value; send(18, 0, sound) }
            19 -> { micMode = value; send(19, 0, micMode) }
            20 -> { bypass = value; send(20, 0, bypass) }
            27 -> notifyApp(header(27) + mac.split(":").map { it.toInt(16).toByte() })
            28 -> notifyApp(header(28) + serialBytes())
            29 -> notifyApp(header(29) + byteArrayOf(0, 1) + listOf(led, noise, sound, micMode, bypass, earphone).map { it.toByte() })
            127 -> {
                name = String(packet, 5, packet.size - 5, Charsets.ISO_8859_1)
                notifyApp(header(127) + byteArrayOf(packet[3], 1) + packet.copyOfRange(5, packet.size))
            }
        }
    }

    // serial "PMH2AB01A2B3": six characters (the fourth a digit sent as its number), three bytes the
    // SDK skips, then three bytes written as hex
    private fun serialBytes(): ByteArray {
        val chars = serial.take(6).mapIndexed { i, c -> if (i == 3) c.digitToInt().toByte() else c.code.toByte() }
        val hex = serial.drop(6).chunked(2).map { it.toInt(16).toByte() }
        return (chars + listOf<Byte>(0, 0, 0) + hex).toByteArray()
    }

    private fun header(command: Int) = byteArrayOf(5, 0xBF.toByte(), command.toByte())

    private fun send(command: Int, level: Int, value: Int) =
        notifyApp(header(command) + byteArrayOf(level.toByte(), 1, value.toByte()))

    private fun notifyApp(bytes: ByteArray) {
        notify.value = bytes
        app?.onCharacteristicChanged(gatt, notify)
    }

    companion object {
        /** What an app's user does first: grants the permissions, turns on location and Bluetooth. */
        fun prepareHost(application: Application) {
            shadowOf(application).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            )
            shadowOf(application.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        }

        /**
         * RxAndroidBle works on a thread of its own: gives it time, then runs what it posted on the
         * main looper, for at least 0.2 s and on until [done] or 2 s.
         */
        fun settle(done: () -> Boolean = { true }) {
            var round = 0
            while (round++ < 20 || !done() && round < 200) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
    }
}
