/*
 * Turns headset control calls into short byte packets and writes them over a BLE connection, or
 * reads connection state. The constructor builds a ConnectionHolder once and gives it a
 * PivoMicBleClient with a HeadsetEventRouter. Every public method goes through that holder's
 * connection, and does nothing or returns a default when the holder or connection is null. Most
 * commands share the six byte layout from command. A name change uses a longer packet whose length
 * depends on the name.
 */
package app.pivo.android.micsdk

import android.content.Context
import app.pivo.android.micsdk.ble.connection.PivoMicBleClient
import app.pivo.android.micsdk.ble.state.ConnectionHolder
import app.pivo.micsdk.protocol.HeadsetEventRouter
import app.pivo.android.micsdk.util.Bypass
import app.pivo.android.micsdk.util.IPivoMicSdk
import app.pivo.android.micsdk.util.LED
import app.pivo.android.micsdk.util.MicMode
import app.pivo.android.micsdk.util.Noise
import app.pivo.android.micsdk.util.PivoMicDevice
import app.pivo.android.micsdk.util.Sound

class PivoMicSdk(context: Context) : IPivoMicSdk {

    private var controller: ConnectionHolder? = null

    init {
        controller = ConnectionHolder().apply { connection = PivoMicBleClient(context, HeadsetEventRouter()) }
    }

    companion object {
        private var instance: IPivoMicSdk? = null

        /**
         * Only the first call's context is used; later calls return the stored instance and ignore
         * their context.
         */
        fun getInstance(context: Context): IPivoMicSdk {
            if (instance == null) {
                instance = PivoMicSdk(context)
            }
            return instance!!
        }
    }

    override fun scan() {
        controller?.connection?.scan()
    }

    override fun connectTo(headset: PivoMicDevice) {
        controller?.connection?.connectTo(headset)
    }

    override fun cancelScan() {
        controller?.connection?.cancelScan()
    }

    override fun disconnect() {
        controller?.connection?.disconnect()
    }

    override fun changeName(name: String) {
        // An empty name writes nothing and raises no error. nameChangeRequest also returns null
        // for that case.
        controller?.let { controller ->
            if (name.isNotEmpty()) {
                val value = nameChangeRequest(name)
                if (value != null) {
                    controller.connection?.write(value)
                }
            }
        }
    }

    override fun getDeviceInfo() {
        controller?.connection?.write(deviceInfoRequest)
    }

    override fun requestBatteryLevel() {
        controller?.connection?.write(batteryLevelRequest)
    }

    override fun switchLED(led: LED) {
        controller?.connection?.write(
            // ordinals 1 to 6 are sent as they are, anything else switches the LED off
            when (led.ordinal) {
                // Ordinal 3, for example, gives 5, 0xBF, 16, 0, 0, 3; ordinal 0 or 7 and above
                // sends value 0.
                1, 2, 3, 4, 5, 6 -> command(16, led.ordinal)
                else -> command(16, 0)
            }
        )
    }

    override fun switchNoise(noise: Noise) {
        controller?.connection?.write(
            if (noise == Noise.ENABLED) noiseCancellationEnabled else noiseCancellationDisabled
        )
    }

    override fun switchSound(sound: Sound) {
        controller?.connection?.write(
            when (sound.ordinal) {
                // Ordinals 1 to 5 send one more than the ordinal, so ordinal 2 sends value 3.
                // Ordinal 0 and all others send value 1.
                1 -> command(18, 2)
                2 -> command(18, 3)
                3 -> command(18, 4)
                4 -> command(18, 5)
                5 -> command(18, 6)
                else -> command(18, 1)
            }
        )
    }

    override fun requestMacAddress() {
        controller?.connection?.write(macAddressRequest)
    }

    override fun requestSerialNumber() {
        controller?.connection?.write(serialNumberRequest)
    }

    override fun getDeviceStatus() {
        controller?.connection?.write(deviceStatusRequest)
    }

    override fun selectMicMode(micMode: MicMode) {
        controller?.connection?.write(
            when (micMode.ordinal) {
                // Ordinal 2 and ordinals above 3 fall to value 1. The 255 for ordinal 3 leaves
                // command as the byte 0xFF, which is -1 when signed.
                0 -> command(19, 2)
                1 -> command(19, 3)
                3 -> command(19, 255)
                else -> command(19, 1)
            }
        )
    }

    override fun setBypassMode(mode: Bypass) {
        controller?.connection?.write(
            when (mode.ordinal) {
                // 161 and 160 are 0xA1 and 0xA0 on the wire. Any other ordinal throws before write
                // is called, so nothing is sent.
                0 -> command(20, 161)
                1 -> command(20, 160)
                else -> throw NoWhenBranchMatchedException()
            }
        )
    }

    override fun isConnected(): Boolean {
        // Returns false when there is no holder or no connection.
        return controller?.connection?.isConnected() ?: false
    }

    override fun getName(): String? {
        return controller?.connection?.getConnectedDevice()?.getName()
    }

    /**
     * Each of these getters builds a new array on every read, so a written packet is never shared
     * with a later call.
     */
    private val deviceInfoRequest: ByteArray get() = command(3, 0)

    private val batteryLevelRequest: ByteArray get() = command(4, 0)

    private val noiseCancellationDisabled: ByteArray get() = command(17, 0)

    private val noiseCancellationEnabled: ByteArray get() = command(17, 1)

    private val macAddressRequest: ByteArray get() = command(27, 0)

    private val serialNumberRequest: ByteArray get() = command(28, 0)

    private val deviceStatusRequest: ByteArray get() = command(29, 0)

    // six byte packet: header 5, 0xBF, the command code, two zero bytes and the value
    private fun command(code: Int, value: Int): ByteArray {
        // toByte keeps only the low eight bits, so a code or value above 127 shows as a negative
        // byte, and one above 255 wraps around.
        return byteArrayOf(5, 191.toByte(), code.toByte(), 0, 0, value.toByte())
    }

    private fun nameChangeRequest(name: String): ByteArray? {
        if (name.isEmpty()) return null
        // "Mic" makes eight bytes: 5, 0xBF, 127, 3, 0, then 'M', 'i', 'c'.
        val value = ByteArray(name.length + 5)
        value[0] = 5
        value[1] = 191.toByte()
        value[2] = 127
        // The length byte also keeps only the low eight bits, so a name longer than 255 characters
        // wraps this count.
        value[3] = name.length.toByte()
        value[4] = 0
        // the name's characters follow the five header bytes
        name.forEachIndexed { index, char -> value[index + 5] = char.code.toByte() }
        return value
    }
}
