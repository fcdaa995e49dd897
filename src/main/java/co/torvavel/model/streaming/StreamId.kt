/*
 * Wraps a stream's UUID, which is serialized through StreamIdSerializer rather than as an object.
 */
package co.torvavel.model.streaming

import co.torvavel.util.StreamIdSerializer
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable(StreamIdSerializer::class)
data class StreamId(val id: UUID)
