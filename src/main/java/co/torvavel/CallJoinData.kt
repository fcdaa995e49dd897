/*
 * Pairs a meeting session with its participant list as one serializable value.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
internal data class CallJoinData(
	val meetingSession: MeetingSession,
	val participants: List<Participant>
)
