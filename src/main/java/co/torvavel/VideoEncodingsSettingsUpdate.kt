/*
 * Serializable update that maps max-quality send-settings updates to encoding settings updates,
 * and is typed as an Update of itself.
 */
package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
data class VideoEncodingsSettingsUpdate(
    val settings: Map<VideoSendSettingsMaxQualityUpdate, VideoEncodingSettingsUpdate>,
) : Update<VideoEncodingsSettingsUpdate>
