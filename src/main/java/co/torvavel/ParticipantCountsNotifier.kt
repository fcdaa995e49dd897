/*
 * Holds participant counts and delivers them unchanged to a listener's onParticipantCountsUpdated
 * callback when invoked.
 */
package co.torvavel

import co.torvavel.model.ParticipantCounts

internal class ParticipantCountsNotifier(private val counts: ParticipantCounts) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onParticipantCountsUpdated(counts)
  }
}
