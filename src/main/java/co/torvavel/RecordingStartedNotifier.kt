/*
 * Holds a recording status and delivers it to a listener's onRecordingStarted callback when
 * invoked.
 */
package co.torvavel

import co.torvavel.model.recording.RecordingStatus

internal class RecordingStartedNotifier(private val status: RecordingStatus) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onRecordingStarted(status)
  }
}
