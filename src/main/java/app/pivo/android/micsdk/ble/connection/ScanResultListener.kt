/*
 * Turns each scan result into a HeadsetEvent.Scanning published on the SCAN_DEVICE channel of
 * PivoEventBus, carrying a PivoMicDevice built from the device name and MAC address. A null result
 * or device is skipped.
 */
package app.pivo.android.micsdk.ble.connection

import app.pivo.android.micsdk.events.HeadsetEvent
import app.pivo.android.micsdk.events.PivoEventBus
import app.pivo.android.micsdk.util.PivoMicDevice
import com.polidea.rxandroidble.scan.ScanResult
import rx.functions.Action1

class ScanResultListener(val client: PivoMicBleClient) : Action1<ScanResult> {

    override fun call(scanResult: ScanResult?) {
        val device = scanResult?.bleDevice
        device?.run {
            PivoEventBus.publish(PivoEventBus.SCAN_DEVICE, HeadsetEvent.Scanning(device = PivoMicDevice(name, macAddress)))
        }
    }
}
