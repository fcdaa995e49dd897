package co.torvavel

import kotlinx.serialization.Serializable

/**
 * A participant, with its peer id, info and optional media.
 */
@Serializable
data class Participant(
    @Serializable(with = PeerIdSerializer::class) val id: PeerId,
    val info: Info,
    val media: Media? = null,
)
