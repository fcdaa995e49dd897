package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * VideoSendSettings settings allow to configure parameters for encoding on the client.
 *
 * @property maxQuality The highest quality encoding to be send.
 * @property encodings The set of video encoding to use.
 * @property preferredCodec Selects a preferred video codec to encode with.
 * @property allowAdaptiveLayers Determines if adaptive layers are enabled.
 */
@Serializable
public data class VideoSendSettings(
    val maxQuality: VideoSendSettingsMaxQuality,
    val encodings: Map<VideoSendSettingsMaxQuality, VideoEncodingSettings>,
    val preferredCodec: CodecName,
    val allowAdaptiveLayers: Boolean = false
)
