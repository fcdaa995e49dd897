/*
 * Holds the chosen maximum send quality and encoding settings for each quality level.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class VideoSendSettings(
    val maxQuality: VideoSendSettingsMaxQuality,
    val encodings: Map<VideoSendSettingsMaxQuality, VideoEncodingSettings>
)
