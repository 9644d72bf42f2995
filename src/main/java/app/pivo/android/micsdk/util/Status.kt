/*
 * Headset notice: level 0x10 gives GOING_TO_SLEEP, 0x20 gives GOING_TO_BE_OFF.
 */
package app.pivo.android.micsdk.util

enum class Status { GOING_TO_SLEEP, GOING_TO_BE_OFF }
