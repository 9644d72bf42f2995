/*
 * The library's example: what an app does with the SDK, run in the host (Robolectric) against the
 * headset stand-in of stubs/. Not one of the tests; the README gives the command that runs it.
 */
import app.pivo.android.micsdk.PivoMicSdk
import app.pivo.android.micsdk.events.HeadsetEvent
import app.pivo.android.micsdk.events.PivoEventBus
import app.pivo.android.micsdk.util.Bypass
import app.pivo.android.micsdk.util.DeviceStatus
import app.pivo.android.micsdk.util.LED
import app.pivo.android.micsdk.util.MicMode
import app.pivo.android.micsdk.util.Noise
import app.pivo.android.micsdk.util.PivoMicDevice
import app.pivo.android.micsdk.util.Sound
import headset.HeadsetStandIn
import headset.HeadsetStandIn.Companion.settle
import io.reactivex.functions.Consumer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * RobolectricTestRunner gives the Android framework on the JVM, so the example runs as a JUnit
 * test against the headset in stubs/.
 */
@RunWith(RobolectricTestRunner::class)
class PivoMicExample {

    @Test
    fun run() {
        val application = RuntimeEnvironment.getApplication()
        // Grants the Bluetooth and location permissions and turns on location and Bluetooth before
        // the SDK is created and starts scanning.
        HeadsetStandIn.prepareHost(application)
        // System properties let a run pick another headset; Integer.getInteger falls back to the
        // default when the property is missing or not a number.
        val headset = HeadsetStandIn(
            System.getProperty("headset.name", "Headset"),
            System.getProperty("headset.mac", "00:11:22:33:44:55"),
            battery = Integer.getInteger("headset.battery", 80),
            serial = System.getProperty("headset.serial", "PMH2AB01A2B3"),
            version = Integer.getInteger("headset.version", 1)
        )

        // The instance is kept in a static field, which the tests reset to null before each test.
        val sdk = PivoMicSdk.getInstance(application)
        // Set by the subscriber below to the first scanned device, and read when connecting.
        var found: PivoMicDevice? = null
        // Subscribes to each integer subject id from CONNECTION_COMPLETED to PIVO_HEADSET_BYPASS,
        // with this object as owner, so one unregister call ends them all.
        for (subject in PivoEventBus.CONNECTION_COMPLETED..PivoEventBus.PIVO_HEADSET_BYPASS) {
            PivoEventBus.subscribe(subject, this, Consumer { event ->
                if (event is HeadsetEvent.Scanning && found == null) found = event.device
                println(describe(event))
            })
        }

        // The scan starts before the headset advertises, and settle then gives RxAndroidBle's
        // thread time and runs what it posted on the main looper.
        sdk.scan()
        headset.advertise()
        settle()
        sdk.cancelScan()
        // Throws IllegalStateException when no Scanning event arrived during the settle.
        sdk.connectTo(found ?: error("no headset found"))
        settle()
        println("isConnected=${sdk.isConnected()} name=${sdk.getName()}")

        // Each lambda is one SDK call or one headset action; the headset's answer reaches the
        // subscriber as an event.
        val commands = listOf<() -> Unit>(
            { sdk.switchLED(LED.BLUE) }, { sdk.switchNoise(Noise.ENABLED) }, { sdk.switchSound(Sound.BASS) },
            { sdk.selectMicMode(MicMode.EXTERNAL_MIC_ONLY) }, { sdk.setBypassMode(Bypass.ON) },
            { sdk.changeName("Studio") }, { sdk.getDeviceInfo() }, { sdk.requestBatteryLevel() },
            { sdk.requestMacAddress() }, { sdk.requestSerialNumber() }, { sdk.getDeviceStatus() },
            { headset.pressMain(0) }, { sdk.disconnect() }
        )
        // Settling after each command lets its reply be delivered and printed before the next
        // write.
        for (command in commands) {
            command()
            settle()
        }
        // Prints false here, because disconnect was the last command.
        println("isConnected=${sdk.isConnected()}")
        // Ends every subscription this object made in the loop above.
        PivoEventBus.unregister(this)
    }

    /**
     * Turns each event into one line; events without a branch print their class name, so
     * HeadsetEvent.ConnectionComplete prints as "ConnectionComplete".
     */
    private fun describe(event: Any): String = when (event) {
        is HeadsetEvent.Scanning -> "Scanning name=${event.device.getName()} mac=${event.device.getMacAddress()}"
        is HeadsetEvent.LEDCntrlType -> "LEDCntrlType led=${event.type}"
        is HeadsetEvent.NoiseCntrlType -> "NoiseCntrlType noise=${event.type}"
        is HeadsetEvent.SoundCntrlType -> "SoundCntrlType sound=${event.type}"
        is HeadsetEvent.MicModeCntrlType -> "MicModeCntrlType micMode=${event.type}"
        is HeadsetEvent.BypassStatus -> "BypassStatus bypass=${event.status}"
        is HeadsetEvent.NameChanged -> "NameChanged name=${event.name}"
        is HeadsetEvent.DeviceInfoReceived -> "DeviceInfoReceived model=${event.version.model} version=${event.version.version}"
        is HeadsetEvent.BatteryChanged -> "BatteryChanged level=${event.level}"
        is HeadsetEvent.MacAddress -> "MacAddress mac=${event.macAddress}"
        is HeadsetEvent.SerialNumber -> "SerialNumber serial=${event.serialNumber}"
        is DeviceStatus -> "DeviceStatus led=${event.led} noise=${event.noise} sound=${event.sound} " +
            "micMode=${event.micMode} bypass=${event.bypass} earphone=${event.earphoneStatus}"
        is HeadsetEvent.MainButton -> "MainButton pressed=${event.isPressed}"
        is HeadsetEvent.PlusButton -> "PlusButton pressed=${event.isPressed}"
        is HeadsetEvent.MinusButton -> "MinusButton pressed=${event.isPressed}"
        is HeadsetEvent.SystemStatus -> "SystemStatus status=${event.status}"
        is HeadsetEvent.DeviceConnectivity -> "DeviceConnectivity earphone=${event.status}"
        else -> event.javaClass.simpleName
    }
}
