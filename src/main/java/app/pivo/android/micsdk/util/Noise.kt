/*
 * Noise setting; switchNoise sends ENABLED as 1 and DISABLED as 0.
 */
package app.pivo.android.micsdk.util

enum class Noise { ENABLED, DISABLED }
