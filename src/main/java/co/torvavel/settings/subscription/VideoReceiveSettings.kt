/*
 * Holds received-video settings whose only field is a required maximum quality.
 */
package co.torvavel.settings.subscription

import kotlinx.serialization.Serializable

@Serializable
data class VideoReceiveSettings(
    val maxQuality: VideoReceiveSettingsMaxQuality
)
