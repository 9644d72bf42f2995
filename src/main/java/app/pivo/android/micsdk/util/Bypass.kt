package app.pivo.android.micsdk.util

/**
 * Sent by ordinal as 0xA1 (ON) and 0xA0 (OFF) by PivoMicSdk.setBypassMode.
 */
enum class Bypass { ON, OFF }
