/*
 * Declares headset operations: scanning, connecting, renaming and switching settings. Only
 * isConnected and getName return values; the getters and requests otherwise return Unit.
 */
package app.pivo.android.micsdk.util

interface IPivoMicSdk {

    fun scan()

    fun connectTo(headset: PivoMicDevice)

    fun cancelScan()

    fun disconnect()

    fun changeName(name: String)

    fun getDeviceInfo()

    fun requestBatteryLevel()

    fun switchLED(led: LED)

    fun switchNoise(noise: Noise)

    fun switchSound(sound: Sound)

    fun requestMacAddress()

    fun requestSerialNumber()

    fun isConnected(): Boolean

    fun getName(): String?

    fun getDeviceStatus()

    fun selectMicMode(micMode: MicMode)

    fun setBypassMode(mode: Bypass)
}
