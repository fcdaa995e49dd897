/*
 * Quality levels for updates; each serializes as the same lowercase string as
 * VideoSendSettingsMaxQuality, so both enums share one wire form.
 */
package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class VideoSendSettingsMaxQualityUpdate : Update<VideoSendSettingsMaxQualityUpdate> {

    @SerialName("low")
    low,

    @SerialName("medium")
    medium,

    @SerialName("high")
    high
}
