/*
 * Groups required encoding limits: bitrate cap, frame-rate cap and resolution downscale factor,
 * none of which has a default.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class VideoEncodingSettings(
    val maxBitrate: Int,
    val maxFramerate: Float,
    val scaleResolutionDownBy: Float
)
