/*
 * Holds a live stream status and delivers it to a listener's onLiveStreamStarted callback when
 * invoked.
 */
package co.torvavel

import co.torvavel.model.livestream.LiveStreamStatus

internal class LiveStreamStartedNotifier(private val status: LiveStreamStatus) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onLiveStreamStarted(status)
  }
}
