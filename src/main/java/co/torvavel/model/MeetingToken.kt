package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * An object representing a signed token that grants access to a meeting.
 */
@Serializable
data class MeetingToken(
    /**
     * The signed meeting token string.
     */
    val token: String
)
