/*
 * Pairs a publishing flag with video send settings in one serializable record.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class CustomVideoTrackPublishingSettings(
    val isPublishing: Boolean,
    val sendSettings: VideoSendSettings
)
