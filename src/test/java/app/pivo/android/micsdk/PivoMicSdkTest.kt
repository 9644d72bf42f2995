/*
 * Drives PivoMicSdk end to end against HeadsetStandIn on Robolectric's Bluetooth shadows,
 * recording each published event with its subject id. Every test starts from a fresh SDK and
 * subscribes to the whole subject range. The run helper clears the record, makes one call and
 * waits for the first event; only() then asserts that exactly one event came, and on which
 * subject. Where bytes matter, the tests compare the last packet written to the GATT shadow with
 * the expected command packet. Together they cover scanning, connecting and its failures,
 * disconnecting, the setting and query commands, the headset's own notices, bus unregistering and
 * a refused write.
 */
package app.pivo.android.micsdk

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import app.pivo.android.micsdk.events.HeadsetEvent
import app.pivo.android.micsdk.events.PivoEventBus
import app.pivo.android.micsdk.util.Bypass
import app.pivo.android.micsdk.util.DeviceStatus
import app.pivo.android.micsdk.util.EarphoneStatus
import app.pivo.android.micsdk.util.IPivoMicSdk
import app.pivo.android.micsdk.util.LED
import app.pivo.android.micsdk.util.MicMode
import app.pivo.android.micsdk.util.Model
import app.pivo.android.micsdk.util.Noise
import app.pivo.android.micsdk.util.PivoMicDevice
import app.pivo.android.micsdk.util.Sound
import app.pivo.android.micsdk.util.Status
import headset.HeadsetStandIn
import headset.HeadsetStandIn.Companion.settle
import io.reactivex.functions.Consumer
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PivoMicSdkTest {

    /**
     * Pairs of subject id and event, in arrival order, filled by the consumers registered in
     * startApp.
     */
    private val events = mutableListOf<Pair<Int, Any>>()
    private lateinit var headset: HeadsetStandIn
    /**
     * Typed as IPivoMicSdk, so the tests only use that interface.
     */
    private lateinit var sdk: IPivoMicSdk

    @Before
    fun startApp() {
        // each test starts as a new app process does, before any SDK instance exists
        PivoMicSdk::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val application = RuntimeEnvironment.getApplication()
        HeadsetStandIn.prepareHost(application)
        headset = HeadsetStandIn("Headset", "00:11:22:33:44:55")
        sdk = PivoMicSdk.getInstance(application)
        // Each subject gets its own consumer, which is how the subject id is recorded next to the
        // event.
        for (subject in PivoEventBus.INVALID_REPLY..PivoEventBus.PIVO_HEADSET_BYPASS) {
            PivoEventBus.subscribe(subject, this, Consumer { events += subject to it })
        }
    }

    /**
     * JUnit makes a new test object for each test, and the bus is shared, so without this the
     * consumers of earlier tests would keep recording.
     */
    @After
    fun stopApp() = PivoEventBus.unregister(this)

    /**
     * Waits through run until the first event (normally ConnectionComplete) arrives, then clears
     * it so the test sees only what follows.
     */
    private fun connect() {
        run { sdk.connectTo(PivoMicDevice(headset.name, headset.mac)) }
        events.clear()
    }

    /**
     * Takes the last GATT of the device, the one from the latest connection, because earlier ones
     * stay in the shadow's list.
     */
    private fun gatt(): BluetoothGatt = shadowOf(headset.device).bluetoothGatts.last()

    /**
     * Null when nothing was ever written to that GATT, as the disconnect test relies on.
     */
    private fun written(): ByteArray? = shadowOf(gatt()).latestWrittenBytes

    /**
     * Takes Ints so values above 127 can be written plainly; toByte wraps them, for example 0xBF
     * becomes -65.
     */
    private fun packet(vararg values: Int) = values.map { it.toByte() }.toByteArray()

    /**
     * Fails unless exactly one event arrived and it came on this subject; a wrong event type then
     * throws ClassCastException.
     */
    private inline fun <reified T> only(subject: Int): T {
        assertEquals(listOf(subject), events.map { it.first })
        return events.single().second as T
    }

    private fun run(call: () -> Unit) {
        events.clear()
        call()
        // settle runs for at least 0.2 s even once the first event has arrived, so a stray second
        // event is still recorded and makes only() fail; it gives up after about 2 s.
        settle { events.isNotEmpty() }
    }

    @Test
    fun scanReportsEachHeadsetUntilCancelled() {
        val other = HeadsetStandIn("Other", "66:77:88:99:AA:BB")
        sdk.scan()
        // Lets the scan register before advertising, because advertise only reaches scans that are
        // already active.
        settle()
        headset.advertise()
        other.advertise()
        settle { events.size == 2 }
        val found = events.map { (it.second as HeadsetEvent.Scanning).device }
        assertEquals(listOf(PivoMicDevice("Headset", "00:11:22:33:44:55"), PivoMicDevice("Other", "66:77:88:99:AA:BB")), found)
        assertTrue(events.all { it.first == PivoEventBus.SCAN_DEVICE })

        sdk.cancelScan()
        settle()
        // Advertised after cancelScan, so the count must stay at the two earlier reports.
        HeadsetStandIn("Late", "12:34:56:78:9A:BC").advertise()
        settle()
        assertEquals(2, events.size)
    }

    @Test
    fun connectCompletesAndTellsTheLink() {
        assertFalse(sdk.isConnected())
        run { sdk.connectTo(PivoMicDevice("Headset", "00:11:22:33:44:55")) }
        only<HeadsetEvent.ConnectionComplete>(PivoEventBus.CONNECTION_COMPLETED)
        assertTrue(sdk.isConnected())
        assertEquals("Headset", sdk.getName())
    }

    @Test
    fun failedConnectionsReportConnectionFailure() {
        // a headset without service fff0, one whose discovery fails, then a link that drops
        val genericAccess = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb")
        for ((mac, services) in listOf("66:77:88:99:AA:BB" to listOf(genericAccess), "66:77:88:99:AA:CC" to emptyList())) {
            run { sdk.connectTo(PivoMicDevice("Other", HeadsetStandIn("Other", mac, services = services).mac)) }
            only<HeadsetEvent.ConnectionFailure>(PivoEventBus.CONNECTION_FAILURE)
        }
        connect()
        // A drop reported by the shadow with GATT_FAILURE, after the link was complete.
        run { shadowOf(headset.device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED) }
        only<HeadsetEvent.ConnectionFailure>(PivoEventBus.CONNECTION_FAILURE)
    }

    @Test
    fun disconnectEndsTheLinkAndLaterCommandsWriteNothing() {
        connect()
        // The SDK reports its own disconnect as a ConnectionFailure too.
        run { sdk.disconnect() }
        only<HeadsetEvent.ConnectionFailure>(PivoEventBus.CONNECTION_FAILURE)
        assertFalse(sdk.isConnected())
        assertNull(sdk.getName())

        // A command after disconnect also publishes ConnectionFailure, and the last GATT never got
        // any bytes.
        run { sdk.requestBatteryLevel() }
        only<HeadsetEvent.ConnectionFailure>(PivoEventBus.CONNECTION_FAILURE)
        assertNull(written())
    }

    @Test
    fun settingsWriteTheirPacketsAndComeBackAsEvents() {
        connect()
        // Triples of call, expected packet and expected echoed value, all laid out as 5, 0xBF,
        // command, 0, 0, value; for example LED.BLUE (ordinal 4) writes 16 with 4, Sound.BASS
        // (ordinal 1) writes 18 with 2, and EXTERNAL_MIC_ONLY writes 19 with 3.
        val settings = LED.values().map { Triple({ sdk.switchLED(it) }, packet(5, 0xBF, 16, 0, 0, it.ordinal), it) } +
            Noise.values().zip(listOf(1, 0)) { noise, value -> Triple({ sdk.switchNoise(noise) }, packet(5, 0xBF, 17, 0, 0, value), noise) } +
            Sound.values().map { Triple({ sdk.switchSound(it) }, packet(5, 0xBF, 18, 0, 0, it.ordinal + 1), it) } +
            MicMode.values().zip(listOf(2, 3, 1, 255)) { mode, value -> Triple({ sdk.selectMicMode(mode) }, packet(5, 0xBF, 19, 0, 0, value), mode) }
        for ((call, sent, value) in settings) {
            run(call)
            assertArrayEquals(sent, written())
            // All four control replies share CONTROL_NOTIFICATION, so the when sorts them by type;
            // any other type fails the cast.
            val type = when (val event = only<Any>(PivoEventBus.CONTROL_NOTIFICATION)) {
                is HeadsetEvent.LEDCntrlType -> event.type
                is HeadsetEvent.NoiseCntrlType -> event.type
                is HeadsetEvent.SoundCntrlType -> event.type
                else -> (event as HeadsetEvent.MicModeCntrlType).type
            }
            assertEquals(value, type)
        }
        // Bypass uses command 20 with 0xA1 or 0xA0, and its reply comes on PIVO_HEADSET_BYPASS
        // rather than CONTROL_NOTIFICATION.
        for ((mode, value) in Bypass.values().zip(listOf(0xA1, 0xA0))) {
            run { sdk.setBypassMode(mode) }
            assertArrayEquals(packet(5, 0xBF, 20, 0, 0, value), written())
            assertEquals(mode, only<HeadsetEvent.BypassStatus>(PivoEventBus.PIVO_HEADSET_BYPASS).status)
        }

        run { sdk.changeName("Studio") }
        assertArrayEquals(packet(5, 0xBF, 127, 6, 0) + "Studio".toByteArray(), written())
        assertEquals("Studio", only<HeadsetEvent.NameChanged>(PivoEventBus.NAME_CHANGED).name)
        events.clear()
        // Plain settle here, because run would wait the full 2 s for an event that should never
        // come.
        sdk.changeName("")
        settle()
        assertEquals(emptyList<Any>(), events)
        // The last written bytes are still the Studio packet, so the empty name wrote nothing.
        assertArrayEquals(packet(5, 0xBF, 127, 6, 0) + "Studio".toByteArray(), written())
    }

    @Test
    fun queriesAnswerWithTheHeadsetsValues() {
        headset.battery = 42
        headset.version = 9
        headset.led = 3; headset.noise = 1; headset.sound = 4; headset.micMode = 255; headset.bypass = 0xA1; headset.earphone = 2
        connect()

        run { sdk.getDeviceInfo() }
        val info = only<HeadsetEvent.DeviceInfoReceived>(PivoEventBus.VERSION_NOTIFICATION).version
        assertEquals(Model.PIVO_MIC to 9, info.model to info.version)
        run { sdk.requestBatteryLevel() }
        assertEquals(42, only<HeadsetEvent.BatteryChanged>(PivoEventBus.PIVO_NOTIFICATION).level)
        run { sdk.requestMacAddress() }
        assertEquals("00 11 22 33 44 55", only<HeadsetEvent.MacAddress>(PivoEventBus.MAC_ADDRESS).macAddress)
        run { sdk.requestSerialNumber() }
        assertEquals("PMH2AB01A2B3", only<HeadsetEvent.SerialNumber>(PivoEventBus.SERIAL_NUMBER).serialNumber)
        run { sdk.getDeviceStatus() }
        // The raw bytes in the last assert decode as follows: LED 3 is BLINKING_BLUE, noise 1 is
        // ENABLED, sound 4 is VIBRANT (ordinal 3 plus one), mic mode 255 is ALL_MIC_OFF, 0xA1 is
        // ON and earphone 2 is PLUGGED_WITHOUT_MIC.
        val status = only<DeviceStatus>(PivoEventBus.PIVO_HEADSET_STATUS)
        assertEquals(
            listOf(LED.BLINKING_BLUE, Noise.ENABLED, Sound.VIBRANT, MicMode.ALL_MIC_OFF, Bypass.ON, EarphoneStatus.PLUGGED_WITHOUT_MIC),
            listOf(status.led, status.noise, status.sound, status.micMode, status.bypass, status.earphoneStatus)
        )
        // The event keeps the whole reply as uppercase hex pairs; 1D is command 29 and 01 is the
        // result flag.
        assertEquals("05 BF 1D 00 01 03 01 04 FF A1 02", status.data)
    }

    @Test
    fun headsetNoticesArriveAsSystemNotifications() {
        connect()
        // State 0 reads as pressed, and state 1 (the plus button below) as not pressed.
        run { headset.pressMain(0) }
        assertTrue(only<HeadsetEvent.MainButton>(PivoEventBus.SYSTEM_NOTIFICATION).isPressed)
        run { headset.pressPlus(1) }
        assertFalse(only<HeadsetEvent.PlusButton>(PivoEventBus.SYSTEM_NOTIFICATION).isPressed)
        run { headset.pressMinus(0) }
        assertTrue(only<HeadsetEvent.MinusButton>(PivoEventBus.SYSTEM_NOTIFICATION).isPressed)
        run { headset.goToSleep() }
        assertEquals(Status.GOING_TO_SLEEP, only<HeadsetEvent.SystemStatus>(PivoEventBus.SYSTEM_NOTIFICATION).status)
        run { headset.goOff() }
        assertEquals(Status.GOING_TO_BE_OFF, only<HeadsetEvent.SystemStatus>(PivoEventBus.SYSTEM_NOTIFICATION).status)
        run { headset.plugEarphone(1) }
        assertEquals(EarphoneStatus.PLUGGED_WITH_MIC, only<HeadsetEvent.DeviceConnectivity>(PivoEventBus.SYSTEM_NOTIFICATION).status)
    }

    @Test
    fun unregisterEndsOnlyThatOwnersDeliveries() {
        val owner = Any()
        var delivered = 0
        PivoEventBus.subscribe(PivoEventBus.CONNECTION_FAILURE, owner, Consumer { delivered++ })
        // No link exists, yet ConnectionFailure arrives before the next line with no settle, so it
        // is published on the calling thread.
        sdk.disconnect()
        PivoEventBus.unregister(owner)
        sdk.disconnect()
        assertEquals(1, delivered)
        // The test's own consumer saw both disconnects, while the unregistered owner saw only the
        // first.
        assertEquals(2, events.size)
    }

    @Test
    fun failedWriteReportsConnectionFailure() {
        connect()
        // Makes the next write report GATT_WRITE_NOT_PERMITTED, which the SDK turns into
        // ConnectionFailure.
        shadowOf(gatt()).setWriteCharacteristicResult(BluetoothGatt.GATT_WRITE_NOT_PERMITTED)
        run { sdk.requestBatteryLevel() }
        only<HeadsetEvent.ConnectionFailure>(PivoEventBus.CONNECTION_FAILURE)
    }
}
