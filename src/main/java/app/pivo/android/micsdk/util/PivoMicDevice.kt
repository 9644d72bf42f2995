/*
 * Holds a headset's nullable name and MAC address; equality compares both.
 */
package app.pivo.android.micsdk.util

data class PivoMicDevice(private var name: String?, private var macAddress: String) {

    fun getMacAddress(): String = macAddress

    fun getName(): String? = name
}
