/*
 * Lists the supported codec names, serialized as the uppercase strings VP8 and H264.
 */
package co.torvavel.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class CodecName {
    @SerialName("VP8") vp8,
    @SerialName("H264") h264
}
