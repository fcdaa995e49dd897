/*
 * Pairs a meeting session with its call configuration as one serializable value.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
public data class CallJoinData(
    val meetingSession: MeetingSession,
    val callConfig: CallConfiguration
)
