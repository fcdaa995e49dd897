package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Serializable wrapper kept internal to the module; the id is a Long.
 */
@Serializable
data class RequestId(
    val id: Long
)
