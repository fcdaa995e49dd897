/*
 * Reports the stored stream ID to a listener's onRecordingStopped callback when invoked.
 */
package co.torvavel

import co.torvavel.model.streaming.StreamId

internal class RecordingStoppedNotifier(private val streamId: StreamId) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onRecordingStopped(streamId)
  }
}
