/*
 * Holds one participant value and passes it to a listener's onParticipantUpdated callback when
 * invoked.
 */
package co.torvavel

import co.torvavel.model.Participant

internal class ParticipantUpdatedNotifier(private val participant: Participant) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onParticipantUpdated(participant)
  }
}
