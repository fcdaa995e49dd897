/*
 * Repeats the VP8 and H264 names, but each constant is itself an Update of this type.
 */
package co.torvavel.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class CodecNameUpdate : Update<CodecNameUpdate> {
    @SerialName("VP8") vp8,
    @SerialName("H264") h264
}
