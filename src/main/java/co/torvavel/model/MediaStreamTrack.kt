package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Equality depends only on id, which has no default, so decoding input without it fails.
 */
@Serializable
/**
 * A MediaStreamTrack represents a single media track within a stream; typically, these are audio or video tracks, but other track types can exist. A single media stream can contain zero or more tracks, and a track may be shared between multiple streams.
 *
 * @property id A unique identifier for this track.
 */
public data class MediaStreamTrack (
    val id: String,
)
