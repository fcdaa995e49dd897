/*
 * Holds a participant who left, together with the reason for leaving, and passes both in that
 * order to a listener's onParticipantLeft callback.
 */
package co.torvavel

import co.torvavel.model.Participant
import co.torvavel.model.ParticipantLeftReason

internal class ParticipantLeftNotifier(private val participant: Participant, private val reason: ParticipantLeftReason) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onParticipantLeft(participant, reason)
  }
}
