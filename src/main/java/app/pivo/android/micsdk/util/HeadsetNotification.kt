/*
 * Kinds of command-32 notice: three buttons, system status, earphone connectivity.
 */
package app.pivo.android.micsdk.util

enum class HeadsetNotification { MAIN, PLUS, MINUS, DEVICE_STATUS, CONNECTIVITY_STATUS }
