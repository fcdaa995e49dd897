/*
 * Quality levels, each serialized as the same lowercase string as its constant name.
 */
package co.torvavel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class VideoSendSettingsMaxQuality {
    @SerialName("low") low,
    @SerialName("medium") medium,
    @SerialName("high") high
}
