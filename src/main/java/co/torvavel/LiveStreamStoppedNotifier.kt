/*
 * Reports the stored stream ID to a listener's onLiveStreamStopped callback when invoked.
 */
package co.torvavel

import co.torvavel.model.streaming.StreamId

internal class LiveStreamStoppedNotifier(private val streamId: StreamId) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onLiveStreamStopped(streamId)
  }
}
