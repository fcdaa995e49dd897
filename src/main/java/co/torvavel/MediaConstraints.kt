/*
 * Serializable video and audio constraints, each optional and left null when missing from decoded
 * input.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class MediaConstraints(
    val video: VideoConstraints? = null,
    val audio: AudioConstraints? = null
)
