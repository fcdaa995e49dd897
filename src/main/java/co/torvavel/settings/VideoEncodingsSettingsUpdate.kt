/*
 * Serializable map pairing quality tiers with encoding-settings updates, at most one per tier.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class VideoEncodingsSettingsUpdate(
    val settings: Map<VideoMaxQualityUpdate, VideoEncodingSettingsUpdate>
): Update<VideoEncodingsSettingsUpdate>
