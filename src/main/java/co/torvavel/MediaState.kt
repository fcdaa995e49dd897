/*
 * Enumerates media states; kotlinx.serialization writes each constant under its own lowercase
 * @SerialName.
 */
package co.torvavel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class MediaState {
    @SerialName("blocked")
    blocked,

    @SerialName("off")
    off,

    @SerialName("receivable")
    receivable,

    @SerialName("loading")
    loading,

    @SerialName("playable")
    playable,

    @SerialName("interrupted")
    interrupted
}
