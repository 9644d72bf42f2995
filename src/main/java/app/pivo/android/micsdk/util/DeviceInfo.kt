/*
 * Pairs a device Model with an integer version number.
 */
package app.pivo.android.micsdk.util

class DeviceInfo(val model: Model, val version: Int)
