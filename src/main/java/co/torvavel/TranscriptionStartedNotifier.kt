/*
 * Holds a transcription status and delivers it to a listener's onTranscriptionStarted callback
 * each time it is invoked.
 */
package co.torvavel

import co.torvavel.model.transcription.TranscriptionStatus

internal class TranscriptionStartedNotifier(private val status: TranscriptionStatus) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onTranscriptionStarted(status)
  }
}
