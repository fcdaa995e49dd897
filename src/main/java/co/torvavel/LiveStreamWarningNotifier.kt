/*
 * Pairs a stream ID with a warning message and passes both to a listener's onLiveStreamWarning
 * callback.
 */
package co.torvavel

import co.torvavel.model.streaming.StreamId

internal class LiveStreamWarningNotifier(private val streamId: StreamId, private val message: String) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onLiveStreamWarning(streamId, message)
  }
}
