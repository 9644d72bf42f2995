/*
 * Checks HeadsetPacket's readers on hand-built replies, with no Android runtime. Each getter
 * returns null unless the length, the command id at byte 2 and the result flag at byte 4 fit. The
 * MAC and serial readers ignore the flag, since those bytes are data.
 */
package app.pivo.micsdk.protocol

import app.pivo.android.micsdk.util.Command
import app.pivo.android.micsdk.util.LED
import app.pivo.android.micsdk.util.Model
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HeadsetPacketTest {

    private fun packet(vararg values: Int) = HeadsetPacket(values.map { it.toByte() }.toByteArray())

    @Test
    fun replyWithWrongLengthCommandOrResultFlagGivesNull() {
        // A battery reply must be exactly six bytes, with command 4 and flag 1.
        assertEquals(80, packet(5, 0xBF, 4, 0, 1, 80).getBatteryLevel())
        assertNull(packet(5, 0xBF, 4, 0, 1, 80, 0).getBatteryLevel())
        assertNull(packet(5, 0xBF, 3, 0, 1, 80).getBatteryLevel())
        assertNull(packet(5, 0xBF, 4, 0, 0, 80).getBatteryLevel())

        assertEquals(LED.BLUE, packet(5, 0xBF, 16, 0, 1, 4).getLedStatus())
        assertNull(packet(5, 0xBF, 16, 0, 0, 4).getLedStatus())
        assertNull(packet(5, 0xBF, 17, 0, 0, 1).getNoiseStatus())
        assertNull(packet(5, 0xBF, 18, 0, 2, 1).getSoundStatus())
        assertNull(packet(5, 0xBF, 19, 0, 0, 1).getMicMode())
        assertNull(packet(5, 0xBF, 3, 0xB0, 0, 7).getDeviceInfo())
        assertNull(packet(5, 0xBF, 127, 3, 0, 'M'.code).getDeviceName())
        assertNull(packet(5, 0xBF, 32, 0, 0, 0x01).getHeadsetNotification())
    }

    @Test
    fun deviceInfoTellsTheModelByByteThree() {
        // Byte three 0xB0 gives PIVO_MIC, and byte five is the version.
        val info = packet(5, 0xBF, 3, 0xB0, 1, 7).getDeviceInfo()!!
        assertEquals(Model.PIVO_MIC, info.model)
        assertEquals(7, info.version)
        assertEquals(Model.OTHER, packet(5, 0xBF, 3, 0xA0, 1, 7).getDeviceInfo()!!.model)
    }

    @Test
    fun macAndSerialFormatsIgnoreTheResultFlag() {
        assertEquals("0A 1B 2C 3D 4E FF", packet(5, 0xBF, 27, 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0xFF).getMacAddress())
        // Eight bytes, one short of a full address, give null.
        assertNull(packet(5, 0xBF, 27, 0x0A, 0x1B, 0x2C, 0x3D, 0x4E).getMacAddress())

        // The 12 is sent as a number and printed as "12", the three 9s are skipped, and 01 AB 0C
        // print as hex, which gives "PMH12AB01AB0C".
        val serial = intArrayOf(5, 0xBF, 28, 'P'.code, 'M'.code, 'H'.code, 12, 'A'.code, 'B'.code, 9, 9, 9, 0x01, 0xAB, 0x0C)
        assertEquals("PMH12AB01AB0C", packet(*serial).getSerialNumber())
        assertNull(packet(*serial.copyOf(14)).getSerialNumber())
    }

    @Test
    fun parseCommandNeedsThreeBytesAndAKnownId() {
        // parseCommand reads its argument, not the packet's own bytes: two bytes give null, 29
        // gives MIC_STATUS and the unknown id 0x84 gives null.
        assertNull(packet(5, 0xBF).parseCommand(byteArrayOf(5, 0xBF.toByte())))
        assertEquals(Command.MIC_STATUS, packet().parseCommand(byteArrayOf(5, 0xBF.toByte(), 29)))
        assertNull(packet().parseCommand(byteArrayOf(5, 0xBF.toByte(), 0x84.toByte())))
    }
}
