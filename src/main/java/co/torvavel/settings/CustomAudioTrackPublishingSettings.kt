/*
 * Serializable full state of a custom audio track's publishing flag and send settings.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class CustomAudioTrackPublishingSettings(
    val isPublishing: Boolean,
    val sendSettings: AudioSendSettings,
)
