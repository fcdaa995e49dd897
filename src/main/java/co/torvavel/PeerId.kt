/*
 * Wraps a UUID as a peer identifier, serialized through UUIDSerializer.
 */
package co.torvavel

import kotlinx.serialization.Serializable
import java.util.UUID

@Serializable
data class PeerId(@Serializable(with = UUIDSerializer::class) val uuid: UUID)
