package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Every field is required and non-null, so decoding fails on a missing key; kind is a plain
 * String, so unlisted kinds still decode.
 */
@Serializable
/**
 * An object representing the metadata of a media device.
 *
 * @property deviceId Device identifier (not persistent across page loads)
 * @property groupId Built in device grouping
 * @property kind
 *  * `videoinput`: video capture device (e.g., webcam or usb video transmitter)
 *  * `audioinput`: audio capture device
 *  * `audiooutput`: audio output device (this won't be present on many mobile devices)
 *
 * @property label Human-readable label of the device
 */
public data class MediaDeviceInfo (
    val deviceId: String,
    val groupId: String,
    val kind: String,
    val label: String,
)
