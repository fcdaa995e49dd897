package co.torvavel.model

import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.Serializable

/**
 * Represents all the participants in a call.
 *
 * @property local The local participant.
 * @property all All the participants in the call, keyed by participant ID.
 */
@Serializable
data class Participants(
    val local: Participant,
    val all: Map<
        @Serializable(with = PeerIdSerializer::class)
        ParticipantId,
        Participant
    >,
)
