package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Serializable wrapper of a request's id, a Long.
 */
@Serializable
data class RequestId(
    val id: Long
)
