/*
 * Decodes one notification packet held in a byte array. Byte 2 holds the command id, byte 3 a
 * per-command value in several replies, byte 4 a result flag that must equal 1, and data starts at
 * byte 5. Each get method checks length, id and, for most, the flag, and returns null when any
 * check fails. The parse helpers map a single byte to an enum with a fallback and are also called
 * directly by the event router, and formatHex and buildSerialNumber turn byte ranges into strings.
 */
package app.pivo.micsdk.protocol

import app.pivo.android.micsdk.util.Command
import app.pivo.android.micsdk.util.DeviceInfo
import app.pivo.android.micsdk.util.EarphoneStatus
import app.pivo.android.micsdk.util.HeadsetNotification
import app.pivo.android.micsdk.util.LED
import app.pivo.android.micsdk.util.MicMode
import app.pivo.android.micsdk.util.Model
import app.pivo.android.micsdk.util.Noise
import app.pivo.android.micsdk.util.Sound

// Packet received from the headset: byte 2 holds the command id, byte 4 the result flag.
class HeadsetPacket(val bytes: ByteArray) {
    /**
     * Writes each byte as two uppercase hex digits, with a space after every byte but the last:
     * [0x0A, 0xFF] gives "0A FF", and an empty array gives an empty string.
     */
    fun formatHex(bytes: ByteArray): String =
        bytes.mapIndexed { index, byte ->
            if (index == bytes.size - 1) "%02X".format(byte)
            else "%02X ".format(byte)
        }.joinToString("")
    /**
     * Expects the packet from byte 3 onward, at least 12 bytes long. Bytes 0 to 5 become
     * characters, except byte 3, which is written as a decimal number. Bytes 6 to 8 are skipped
     * and bytes 9 to 11 are appended as hex, so a value of 12 at index 3 adds "12" and the result
     * length varies.
     */
    fun buildSerialNumber(bytes: ByteArray): String {
        val part1 = bytes.copyOfRange(0, 6).mapIndexed { index, byte ->
            if (index == 3) byte.toInt() else byte.toInt().toChar()
        }.joinToString("")

        val part2 = bytes.copyOfRange(9, 12)
            .joinToString("") { "%02X".format(it) }

        return part1 + part2
    }

    /**
     * Only exactly 1 counts as success.
     */
    fun isOk(result: Byte): Boolean = result == 1.toByte()

    fun getBatteryLevel(): Int? =
        if (bytes.size == 6 && bytes[2] == 4.toByte() && isOk(bytes[4])) bytes[5].toInt() else null
    /**
     * Byte 3 equal to 176 selects PIVO_MIC and any other value selects OTHER; byte 5 becomes the
     * number stored in DeviceInfo.
     */
    fun getDeviceInfo(): DeviceInfo? =
        if (bytes.size == 6 && bytes[2] == 3.toByte() && isOk(bytes[4])) {
            val model = if (bytes[3] == 176.toByte()) Model.PIVO_MIC else Model.OTHER
            DeviceInfo(model, bytes[5].toInt())
        } else null
    fun getLedStatus(): LED? =
        if (bytes.size == 6 && bytes[2] == 16.toByte() && isOk(bytes[4])) parseLed(bytes[5]) else null
    fun getMicMode(): MicMode? =
        if (bytes.size == 6 && bytes[2] == 19.toByte() && isOk(bytes[4])) parseMicMode(bytes[5]) else null
    fun getNoiseStatus(): Noise? =
        if (bytes.size == 6 && bytes[2] == 17.toByte() && isOk(bytes[4])) {
            if (bytes[5] == 0.toByte()) Noise.DISABLED else Noise.ENABLED
        } else null
    fun getSoundStatus(): Sound? =
        if (bytes.size == 6 && bytes[2] == 18.toByte() && isOk(bytes[4])) parseSound(bytes[5]) else null
    /**
     * Needs 9 bytes and the id only; bytes 3 to 8 come back as six spaced hex pairs, so byte 4 is
     * address data here and not a result flag.
     */
    fun getMacAddress(): String? =
        if (bytes.size >= 9 && bytes[2] == 27.toByte())
            formatHex(bytes.copyOfRange(3, 9))
        else null
    /**
     * 15 bytes is the least that lets buildSerialNumber reach index 11 of the slice starting at
     * byte 3.
     */
    fun getSerialNumber(): String? =
        if (bytes.size >= 15 && bytes[2] == 28.toByte())
            buildSerialNumber(bytes.copyOfRange(3, bytes.size))
        else null
    /**
     * Each byte from index 5 on becomes one character by its numeric value, with no multi-byte
     * text decoding; a 6-byte packet gives a one-character name.
     */
    fun getDeviceName(): String? =
        if (bytes.size >= 6 && bytes[2] == 127.toByte() && isOk(bytes[4])) {
            bytes.copyOfRange(5, bytes.size).joinToString("") { it.toInt().toChar().toString() }
        } else null
    /**
     * Byte 5 picks the kind; for example 0x11 gives PLUS, while 0x02 gives null.
     */
    fun getHeadsetNotification(): HeadsetNotification? =
        if (bytes.size == 6 && bytes[2] == 32.toByte() && isOk(bytes[4])) {
            when (bytes[5].toInt()) {
                0x01 -> HeadsetNotification.MAIN
                0x11 -> HeadsetNotification.PLUS
                0x21 -> HeadsetNotification.MINUS
                0x00 -> HeadsetNotification.DEVICE_STATUS
                0x30 -> HeadsetNotification.CONNECTIVITY_STATUS
                else -> null
            }
        } else null
    /**
     * Returns byte 3 for 6-byte packets and 0 for any other length.
     */
    fun getLevel(): Int = if (bytes.size == 6) bytes[3].toInt() else 0
    fun parseEarphoneStatus(value: Byte): EarphoneStatus? = when (value.toInt()) {
        0 -> EarphoneStatus.NOT_PLUGGED
        1 -> EarphoneStatus.PLUGGED_WITH_MIC
        2 -> EarphoneStatus.PLUGGED_WITHOUT_MIC
        else -> null
    }
    /**
     * Reads the array passed in, not the field; fewer than 3 bytes or an unlisted id give null.
     */
    fun parseCommand(bytes: ByteArray): Command? =
        if (bytes.size >= 3) when (bytes[2].toInt()) {
            3 -> Command.DEVICE_INFO
            4 -> Command.BATTERY
            16 -> Command.LED
            17 -> Command.NOISE
            18 -> Command.SOUND
            19 -> Command.MIC_MODE
            20 -> Command.BYPASS_STATUS
            27 -> Command.MAC_ADDRESS
            28 -> Command.SERIAL_NUM
            127 -> Command.CHANGE_NAME
            29 -> Command.MIC_STATUS
            32 -> Command.HEADSET_NOTIFICATION
            else -> null
        } else null
    /**
     * Values 1 to 5 map directly, and 0 and every other value fall back to TREBLE.
     */
    fun parseSound(value: Byte): Sound = when (value.toInt()) {
        1 -> Sound.NORMAL
        2 -> Sound.BASS
        3 -> Sound.SMOOTH
        4 -> Sound.VIBRANT
        5 -> Sound.VOICE
        else -> Sound.TREBLE
    }

    /**
     * Unknown values fall back to ALL_MIC_OFF, the same result as 0x00.
     */
    fun parseMicMode(value: Byte): MicMode = when (value.toInt()) {
        0x00 -> MicMode.ALL_MIC_OFF
        0x01 -> MicMode.DEFAULT
        0x02 -> MicMode.INTERNAL_MIC_ONLY
        0x03 -> MicMode.EXTERNAL_MIC_ONLY
        else -> MicMode.ALL_MIC_OFF
    }

    /**
     * Values 0 to 6 map to LED states, and anything else reads as OFF.
     */
    fun parseLed(value: Byte): LED = when (value.toInt()) {
        0 -> LED.OFF
        1 -> LED.BLINKING_WHITE
        2 -> LED.WHITE
        3 -> LED.BLINKING_BLUE
        4 -> LED.BLUE
        5 -> LED.BLINKING_RED
        6 -> LED.RED
        else -> LED.OFF
    }

}
