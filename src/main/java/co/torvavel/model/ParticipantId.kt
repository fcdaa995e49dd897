/*
 * Wraps a UUID as a participant identifier that is serialized through custom serializers and
 * ordered by its UUID.
 */
package co.torvavel.model

import co.torvavel.util.PeerIdSerializer
import co.torvavel.util.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable(with = PeerIdSerializer::class)
data class ParticipantId(
    @Serializable(with = UUIDSerializer::class)
    val uuid: UUID
) : Comparable<ParticipantId> {
    /**
     * Ordering comes entirely from UUID.compareTo, so sorted identifiers follow UUID order.
     */
    override fun compareTo(other: ParticipantId): Int {
        return this.uuid.compareTo(other.uuid)
    }
}
