/*
 * Serializable microphone state: whether publishing is on, plus the audio send settings.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class MicrophonePublishingSettings(
    val isPublishing: Boolean,
    val sendSettings: AudioSendSettings,
)
