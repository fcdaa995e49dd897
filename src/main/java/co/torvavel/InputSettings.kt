/*
 * Serializable, mutable pair of camera and microphone input settings, both required when decoding.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class InputSettings (
    var camera: CameraInputSettings,
    var microphone: MicrophoneInputSettings
)
