package app.pivo.android.micsdk.util

/**
 * Sent as its ordinal plus one by PivoMicSdk.switchSound, the value HeadsetPacket.parseSound reads.
 */
enum class Sound { NORMAL, BASS, SMOOTH, VIBRANT, VOICE, TREBLE }
