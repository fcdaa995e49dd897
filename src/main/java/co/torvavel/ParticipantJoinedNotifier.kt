/*
 * Holds the participant who joined and passes it to a listener's onParticipantJoined callback when
 * invoked.
 */
package co.torvavel

import co.torvavel.model.Participant

internal class ParticipantJoinedNotifier(private val participant: Participant) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onParticipantJoined(participant)
  }
}
