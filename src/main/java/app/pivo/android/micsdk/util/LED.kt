package app.pivo.android.micsdk.util

/**
 * Sent as ordinal 1 to 6 by PivoMicSdk.switchLED and read back with the same value, OFF being 0.
 */
enum class LED { OFF, BLINKING_WHITE, WHITE, BLINKING_BLUE, BLUE, BLINKING_RED, RED }
