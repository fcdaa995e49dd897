/*
 * Serializable camera snapshot: media state, subscription state and an optional track.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class Camera(
    val state: MediaState,
    val subscribed: TrackSubscriptionState,
    @Serializable(with = VideoTrackAsLongSerializer::class)
    var track: MediaStreamTrack? = null,
)
