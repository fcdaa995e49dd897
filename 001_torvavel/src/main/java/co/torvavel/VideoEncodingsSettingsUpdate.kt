/*
 * Serializable update carrying an optional, null-by-default Update of a map from
 * VideoSendSettingsMaxQualityUpdate keys to VideoEncodingSettingsUpdate values.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class VideoEncodingsSettingsUpdate(
    val settings: Update<Map<VideoSendSettingsMaxQualityUpdate, VideoEncodingSettingsUpdate>>? = null
) : Update<VideoEncodingsSettingsUpdate?>
