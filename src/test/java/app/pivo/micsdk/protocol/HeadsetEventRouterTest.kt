/*
 * Feeds raw reply bytes straight into a new HeadsetEventRouter, with no Bluetooth involved, and
 * collects whatever it publishes on any subject. route clears the list first and returns a copy.
 * The tests check that unknown bypass or earphone values leave those fields null while still
 * publishing, and that a short reply, a zero result flag or an unknown value publishes nothing.
 */
package app.pivo.micsdk.protocol

import app.pivo.android.micsdk.events.PivoEventBus
import app.pivo.android.micsdk.util.DeviceStatus
import app.pivo.android.micsdk.util.LED
import app.pivo.android.micsdk.util.MicMode
import app.pivo.android.micsdk.util.Noise
import app.pivo.android.micsdk.util.Sound
import io.reactivex.functions.Consumer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HeadsetEventRouterTest {

    private val events = mutableListOf<Any>()

    @Before
    fun subscribe() {
        for (subject in PivoEventBus.INVALID_REPLY..PivoEventBus.PIVO_HEADSET_BYPASS) {
            PivoEventBus.subscribe(subject, this, Consumer { events += it })
        }
    }

    @After
    fun unregister() = PivoEventBus.unregister(this)

    private fun route(vararg values: Int): List<Any> {
        events.clear()
        HeadsetEventRouter().onData(values.map { it.toByte() }.toByteArray())
        return events.toList()
    }

    @Test
    fun micStatusWithUnknownBypassOrEarphoneStillPublishes() {
        // Bypass 0x55 and earphone 7 are unknown, so those two fields come back null.
        val status = route(5, 0xBF, 29, 0, 1, 2, 0, 9, 0, 0x55, 7).single() as DeviceStatus
        assertEquals(
            listOf(LED.WHITE, Noise.DISABLED, Sound.TREBLE, MicMode.ALL_MIC_OFF, null, null),
            listOf(status.led, status.noise, status.sound, status.micMode, status.bypass, status.earphoneStatus)
        )
        // Without the earphone byte the reply is one byte short, and nothing is published; the
        // next line fails instead on a zero result flag.
        assertEquals(emptyList<Any>(), route(5, 0xBF, 29, 0, 1, 2, 0, 9, 0, 0xA1))
        assertEquals(emptyList<Any>(), route(5, 0xBF, 29, 0, 0, 2, 0, 9, 0, 0xA1, 0))
    }

    @Test
    fun unknownValuesPublishNothing() {
        // These cover an unknown notice code, a connectivity notice with status 3, bypass 0x55 and
        // the unknown command 0x40.
        assertEquals(emptyList<Any>(), route(5, 0xBF, 32, 0, 1, 0x40))
        assertEquals(emptyList<Any>(), route(5, 0xBF, 32, 3, 1, 0x30))
        assertEquals(emptyList<Any>(), route(5, 0xBF, 20, 0, 1, 0x55))
        assertEquals(emptyList<Any>(), route(5, 0xBF, 0x40, 0, 1, 1))
    }
}
