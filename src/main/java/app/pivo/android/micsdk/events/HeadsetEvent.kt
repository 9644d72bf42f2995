/*
 * Defines payload types that describe headset happenings: connection outcome, scan results,
 * identity values, battery, button states, status changes and control settings. HeadsetEvent
 * itself holds no state and only serves as a namespace for its nested classes.
 * PivoEventBus.publish accepts Any, so these instances can travel as its messages, and subscribers
 * receive Any and must check the concrete type.
 */
package app.pivo.android.micsdk.events

import app.pivo.android.micsdk.util.Bypass
import app.pivo.android.micsdk.util.DeviceInfo
import app.pivo.android.micsdk.util.EarphoneStatus
import app.pivo.android.micsdk.util.LED
import app.pivo.android.micsdk.util.MicMode
import app.pivo.android.micsdk.util.Noise
import app.pivo.android.micsdk.util.PivoMicDevice
import app.pivo.android.micsdk.util.Sound
import app.pivo.android.micsdk.util.Status

class HeadsetEvent {

    class ConnectionComplete

    class ConnectionFailure

    class Scanning(val device: PivoMicDevice)

    class NameChanged(val name: String)

    class BatteryChanged(val level: Int)

    class MacAddress(val macAddress: String)

    class SerialNumber(val serialNumber: String)

    class MinusButton(val state: Int) {
        /**
         * A state of 0 counts as pressed; every other value, including negatives, counts as
         * released.
         */
        val isPressed: Boolean
            get() = this.state == 0
    }

    class PlusButton(val state: Int) {
        val isPressed: Boolean
            get() = this.state == 0
    }

    class MainButton(val state: Int) {
        /**
         * Same rule as the other buttons: only 0 means pressed.
         */
        val isPressed: Boolean
            get() = this.state == 0
    }

    class SystemStatus(val status: Status)

    class BypassStatus(val status: Bypass)

    class DeviceConnectivity(val status: EarphoneStatus)

    class InvalidReply(private val text: String) {
        val originalReply: String
            get() = text
    }

    class LEDCntrlType(private val led: LED) {
        val type: LED
            get() = led
    }

    class MicModeCntrlType(private val micMode: MicMode) {
        val type: MicMode
            get() = micMode
    }

    class SoundCntrlType(private val sound: Sound) {
        val type: Sound
            get() = sound
    }

    class NoiseCntrlType(private val noise: Noise) {
        val type: Noise
            get() = noise
    }

    class DeviceInfoReceived(val version: DeviceInfo)
}
