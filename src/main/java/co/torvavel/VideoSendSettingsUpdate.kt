/*
 * Partial update of send settings; both fields default to null, so decoding accepts input that
 * omits either one.
 */
package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
data class VideoSendSettingsUpdate(
    @Serializable(with = UpdateSerializer::class)
    val maxQuality: Update<VideoSendSettingsMaxQualityUpdate>? = null,
    @Serializable(with = UpdateSerializer::class)
    val encodings: Update<VideoEncodingsSettingsUpdate>? = null
) : Update<VideoSendSettingsUpdate>
