/*
 * Stores one active speaker, which may be null, and passes it to a listener's
 * onActiveSpeakerChanged callback when invoked.
 */
package co.torvavel

import co.torvavel.model.Participant

internal class ActiveSpeakerChangedNotifier(private val participant: Participant?) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onActiveSpeakerChanged(participant)
  }
}
