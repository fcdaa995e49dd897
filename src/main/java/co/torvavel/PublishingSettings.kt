/*
 * Groups camera and microphone publishing settings into one serializable value.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class PublishingSettings(
    val camera: CameraPublishingSettings,
    val microphone: MicrophonePublishingSettings
)
