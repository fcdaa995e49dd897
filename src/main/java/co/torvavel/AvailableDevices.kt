package co.torvavel

import kotlinx.serialization.Serializable

/**
 * The list of available devices for audio or video.
 *
 * @property camera List of available cameras.
 * @property microphone List of available microphones.
 * @property speaker List of available speakers.
 */
@Serializable
class AvailableDevices internal constructor(
	/** List of available cameras. */
	val camera: List<MediaDeviceInfo>,
	/** List of available microphones. */
	val microphone: List<MediaDeviceInfo>,
	/** List of available speakers. */
	val speaker: List<MediaDeviceInfo>,
)
