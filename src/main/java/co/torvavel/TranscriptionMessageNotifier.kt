/*
 * Binds one transcription message to a callback, and each call hands that same stored instance to
 * the given listener's onTranscriptionMessage.
 */
package co.torvavel

import co.torvavel.model.transcription.TranscriptionMessageData

internal class TranscriptionMessageNotifier(private val data: TranscriptionMessageData) : (CallClientListener) -> Unit {

    override fun invoke(listener: CallClientListener) = listener.onTranscriptionMessage(data)
}
