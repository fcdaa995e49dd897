package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Audio and video devices which are available for the client on that device.
 */
@Serializable
data class AvailableDevices(
    val camera: List<MediaDeviceInfo>,
    val microphone: List<MediaDeviceInfo>,
    val speaker: List<MediaDeviceInfo>,
    val audio: List<MediaDeviceInfo>,
) {

    /**
     * Searches only the audio list, matching deviceId to the type's string form; null if absent.
     */
    fun findAudioDevice(deviceType: AudioDeviceType): MediaDeviceInfo? {
        return audio.firstOrNull { it.deviceId == deviceType.toString() }
    }
}
