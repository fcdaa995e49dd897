/*
 * Pairs a participant ID with a boolean flag and passes both unchanged to a listener's
 * onTranscriptionStopped callback.
 */
package co.torvavel

import co.torvavel.model.ParticipantId

internal class TranscriptionStoppedNotifier(private val participantId: ParticipantId, private val value: Boolean) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onTranscriptionStopped(participantId, value)
  }
}
