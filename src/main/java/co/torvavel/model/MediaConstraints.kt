/*
 * Holds optional video and audio constraints, each null when left out.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class MediaConstraints(
    val video: VideoConstraints? = null,
    val audio: AudioConstraints? = null
)
