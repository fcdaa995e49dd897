package co.torvavel.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An object representing a meeting session.
 */
@Serializable
@SerialName("meetingSession")
data class MeetingSession(
    /**
     * The unique identifier of the meeting session.
     */
    val id: String? = null
)
