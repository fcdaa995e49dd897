/*
 * Serializable publishing state for microphone audio; both fields are required, with no defaults.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class MicrophonePublishingSettings(
    val isPublishing: Boolean,
    val sendSettings: AudioSendSettings
)
