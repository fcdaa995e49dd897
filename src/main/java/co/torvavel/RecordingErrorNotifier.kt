/*
 * Pairs a stream ID with an error message and passes both to a listener's onRecordingError
 * callback.
 */
package co.torvavel

import co.torvavel.model.streaming.StreamId

internal class RecordingErrorNotifier(private val streamId: StreamId, private val message: String) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onRecordingError(streamId, message)
  }
}
