package app.pivo.android.micsdk.util

/**
 * Sent by ordinal as the values 2, 3, 1 and 255 by PivoMicSdk.selectMicMode.
 */
enum class MicMode { INTERNAL_MIC_ONLY, EXTERNAL_MIC_ONLY, DEFAULT, ALL_MIC_OFF }
