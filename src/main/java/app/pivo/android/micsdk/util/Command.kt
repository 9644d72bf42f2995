package app.pivo.android.micsdk.util

/**
 * The command ids that HeadsetPacket.parseCommand reads from byte 2 of a reply.
 */
enum class Command {
    /**
     * Id 29 reads as MIC_STATUS; an unknown id such as 0x84 gives null.
     */
    DEVICE_INFO, BATTERY, LED, NOISE, SOUND, MIC_MODE, BYPASS_STATUS, MAC_ADDRESS, SERIAL_NUM,
    CHANGE_NAME, MIC_STATUS, HEADSET_NOTIFICATION
}
