package co.torvavel.model

/**
 * The audio routes a call can use; the names are the device ids of the audio devices.
 */
enum class AudioDeviceType {
    SPEAKERPHONE,
    WIRED,
    EARPIECE,
    BLUETOOTH,
}
