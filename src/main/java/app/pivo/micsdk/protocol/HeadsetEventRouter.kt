/*
 * Turns raw notification packets from the headset into typed events on PivoEventBus. onData wraps
 * each packet in a HeadsetPacket, reads the command id from byte 2 and picks a branch. Most
 * branches call a packet getter that rechecks length, id and result flag, and a null result drops
 * the packet. The mic status and bypass branches do those checks inline instead. The connection
 * callbacks skip parsing and publish a fixed event, and no state is kept between calls, so each
 * packet is handled on its own.
 */
package app.pivo.micsdk.protocol

import android.util.Log
import app.pivo.android.micsdk.ble.connection.CommandSink
import app.pivo.android.micsdk.events.HeadsetEvent
import app.pivo.android.micsdk.events.PivoEventBus
import app.pivo.android.micsdk.util.Bypass
import app.pivo.android.micsdk.util.Command
import app.pivo.android.micsdk.util.DeviceStatus
import app.pivo.android.micsdk.util.HeadsetNotification
import app.pivo.android.micsdk.util.Noise
import app.pivo.android.micsdk.util.Status

/**
 * Implements the CommandSink callbacks; every path through them ends in at most one
 * PivoEventBus.publish call.
 */
class HeadsetEventRouter : CommandSink {

    /**
     * A new ConnectionFailure object is built on each call.
     */
    override fun onConnectionFailure() {
        PivoEventBus.publish(PivoEventBus.CONNECTION_FAILURE, HeadsetEvent.ConnectionFailure())
    }

    override fun onConnectionComplete() {
        PivoEventBus.publish(PivoEventBus.CONNECTION_COMPLETED, HeadsetEvent.ConnectionComplete())
    }

    /**
     * The packet keeps a reference to this same array rather than a copy, so bytes and
     * packet.bytes read the same data. Commands that parse to null or are not listed fall to the
     * empty else branch and are dropped without an event.
     */
    override fun onData(bytes: ByteArray) {
        val packet = HeadsetPacket(bytes)
            Log.e("TTT","notification: ${packet.parseCommand(bytes)}")

        when(packet.parseCommand(bytes)){

            // Example: a 6-byte packet with byte 2 = 4, byte 4 = 1 and byte 5 = 80 publishes
            // BatteryChanged(80) on PIVO_NOTIFICATION; any other shape yields null and no event.
            Command.BATTERY -> {
                packet.getBatteryLevel()?.let {
                    PivoEventBus.publish(
                        PivoEventBus.PIVO_NOTIFICATION, HeadsetEvent.BatteryChanged(it)
                    )
                }
            }
            Command.DEVICE_INFO -> {
                packet.getDeviceInfo()?.let {
                    PivoEventBus.publish(
                        PivoEventBus.VERSION_NOTIFICATION, HeadsetEvent.DeviceInfoReceived(it)
                    )
                }
            }
            // LED, noise, sound and mic mode all go to CONTROL_NOTIFICATION, so subscribers tell
            // them apart by event type, not by channel.
            Command.LED -> {
                packet.getLedStatus()?.let {

                    PivoEventBus.publish(
                        PivoEventBus.CONTROL_NOTIFICATION, HeadsetEvent.LEDCntrlType(it)
                    )
                }
            }
            Command.NOISE -> {
                packet.getNoiseStatus()?.let {

                    PivoEventBus.publish(
                        PivoEventBus.CONTROL_NOTIFICATION, HeadsetEvent.NoiseCntrlType(it)
                    )
                }
            }
            Command.SOUND -> {
                packet.getSoundStatus()?.let {
                    PivoEventBus.publish(
                        PivoEventBus.CONTROL_NOTIFICATION, HeadsetEvent.SoundCntrlType(it)
                    )
                }
            }
            // Only the id and a minimum length gate this branch and the serial number branch, so
            // these replies publish even when byte 4 is not 1.
            Command.MAC_ADDRESS -> {
                packet.getMacAddress()?.let {
                    PivoEventBus.publish(
                        PivoEventBus.MAC_ADDRESS, HeadsetEvent.MacAddress(it)
                    )
                }
            }
            Command.SERIAL_NUM -> {
                packet.getSerialNumber()?.let {

                    PivoEventBus.publish(
                        PivoEventBus.SERIAL_NUMBER, HeadsetEvent.SerialNumber(it)
                    )
                }
            }
            Command.CHANGE_NAME -> {
                packet.getDeviceName()?.let {

                    PivoEventBus.publish(
                        PivoEventBus.NAME_CHANGED, HeadsetEvent.NameChanged(it)
                    )
                }
            }
            // The getter accepts only 6-byte packets with result flag 1 and maps byte 5 to a kind;
            // an unknown byte 5 gives null and nothing is published.
            Command.HEADSET_NOTIFICATION -> {
                packet.getHeadsetNotification()?.let { notification ->
                    when (notification) {

                        // The three button kinds carry byte 3 through getLevel, e.g. a PLUS packet
                        // with byte 3 = 2 publishes PlusButton(2).
                        HeadsetNotification.MAIN -> PivoEventBus.publish(
                            PivoEventBus.SYSTEM_NOTIFICATION, HeadsetEvent.MainButton(packet.getLevel())
                        )

                        HeadsetNotification.PLUS -> PivoEventBus.publish(
                            PivoEventBus.SYSTEM_NOTIFICATION, HeadsetEvent.PlusButton(packet.getLevel())
                        )

                        HeadsetNotification.MINUS -> PivoEventBus.publish(
                            PivoEventBus.SYSTEM_NOTIFICATION, HeadsetEvent.MinusButton(packet.getLevel())
                        )

                        HeadsetNotification.DEVICE_STATUS -> {
                            // Byte 3 picks the status: 0x10 means GOING_TO_SLEEP and every other
                            // value means GOING_TO_BE_OFF, while a short packet leaves null and no
                            // event.
                            when {
                                packet.bytes.size < 6 -> null
                                packet.bytes[3] == 0x10.toByte() -> Status.GOING_TO_SLEEP
                                else -> Status.GOING_TO_BE_OFF
                            }?.let {
                                PivoEventBus.publish(
                                    PivoEventBus.SYSTEM_NOTIFICATION, HeadsetEvent.SystemStatus(it)
                                )
                            }
                        }

                        // Byte 3 is read from the raw array, which is the same one the packet
                        // holds; values other than 0, 1 or 2 parse to null and publish nothing.
                        HeadsetNotification.CONNECTIVITY_STATUS -> {
                           packet
                                .parseEarphoneStatus(bytes[3])?.let {
                                        PivoEventBus.publish(
                                            PivoEventBus.SYSTEM_NOTIFICATION, HeadsetEvent.DeviceConnectivity(it)
                                        )
                                }
                        }

                        else -> {}
                    }
                }
            }
            // The status reply must be exactly 11 bytes with result flag 1. Bytes 5 to 10 then
            // hold LED, noise, sound, mic mode, bypass and earphone status in that order, and the
            // whole packet is kept as a spaced hex string.
            Command.MIC_STATUS -> {
                val mic = if (packet.bytes.size != 11 || !packet.isOk(packet.bytes[4])) null
                else {
                    val led = packet.parseLed(packet.bytes[5])
                    // Any nonzero noise byte counts as ENABLED.
                    val noise = if (packet.bytes[6] == 0.toByte()) Noise.DISABLED else Noise.ENABLED
                    val sound = packet.parseSound(packet.bytes[7])
                    val micMode = packet.parseMicMode(packet.bytes[8])
                    // Bypass and earphone status can be null inside DeviceStatus when their byte
                    // is unrecognised, and the status is still published.
                    val bypass = when (packet.bytes[9]) {
                        0xa0.toByte() -> Bypass.OFF; 0xa1.toByte() -> Bypass.ON; else -> null
                    }
                    DeviceStatus(
                        noise, sound, led, micMode,
                        packet.parseEarphoneStatus(packet.bytes[10]),
                        bypass, packet.formatHex(bytes)
                    )
                }

                // The DeviceStatus object is published as it is, with no HeadsetEvent wrapper
                // built here.
                mic?.let {
                    PivoEventBus.publish(
                        PivoEventBus.PIVO_HEADSET_STATUS, it
                    )
                }
            }
            Command.MIC_MODE -> {
                packet.getMicMode()?.let {
                    PivoEventBus.publish(
                        PivoEventBus.CONTROL_NOTIFICATION, HeadsetEvent.MicModeCntrlType(
                            it
                        )
                    )
                }
            }
            // Same 6-byte, result-flag rule as the getters, with 0xa0 meaning OFF and 0xa1 meaning
            // ON. 0x14 is the id 20 that parseCommand maps to BYPASS_STATUS.
            Command.BYPASS_STATUS -> {
                val bypass = if (packet.bytes.size != 6 || packet.bytes[2] != 0x14.toByte() || !packet.isOk(packet.bytes[4])) null
                else when (packet.bytes[5]) {
                    0xa0.toByte() -> Bypass.OFF; 0xa1.toByte() -> Bypass.ON; else -> null
                }

                bypass?.let {
                    PivoEventBus.publish(
                        PivoEventBus.PIVO_HEADSET_BYPASS, HeadsetEvent.BypassStatus(
                            it
                        )
                    )
                }
            }

            else -> {}
        }
    }
}
