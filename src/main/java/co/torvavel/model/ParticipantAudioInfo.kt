/*
 * Serializable audio state for a participant, holding a mutable nullable track and optional
 * reasons it is off.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class ParticipantAudioInfo(
    val state: MediaState,

    val subscribed: TrackSubscriptionState,

    var track: MediaStreamTrack? = null,

    val offReasons: Set<MediaOffReason>? = null
)
