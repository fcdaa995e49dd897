/*
 * Serializable holder for the message text of a failed request.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class RequestError(
    val msg: String
)
