package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Represents the state of a participant's video. This class provides detailed information about
 * a participant's video state, including their media state, subscription status, and the video track if available.
 *
 * @property state The participant's current media state.
 * @property subscribed The subscription state of the participant's video track.
 * @property track The participant's video track if available.
 * @property offReasons The reasons why the video is turned off, if applicable.
 */
@Serializable
data class ParticipantVideoInfo(
    val state: MediaState,
    val subscribed: TrackSubscriptionState,
    // Mutable so the track can be replaced after construction.
    var track: MediaStreamTrack? = null,
    val offReasons: Set<MediaOffReason>? = null,
)
