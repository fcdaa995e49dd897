/*
 * Serializable session record whose id and topology both default to null when absent.
 */
package co.torvavel

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("meetingSession")
data class MeetingSession(
    val id: String? = null,
    val topology: Topology? = null
)
