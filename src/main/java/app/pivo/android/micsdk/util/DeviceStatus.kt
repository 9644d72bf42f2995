/*
 * Snapshot of headset settings; the three nullable fields stay mutable, and changing them alters
 * equals and hashCode.
 */
package app.pivo.android.micsdk.util

data class DeviceStatus(val noise: Noise,
                        val sound: Sound,
                        val led: LED,
                        var micMode: MicMode?,
                        var earphoneStatus: EarphoneStatus?,
                        var bypass: Bypass?,
                        val data: String)
