/*
 * Holds a message and its sender ID and delivers both to a listener's onAppMessage callback.
 */
package co.torvavel

import co.torvavel.model.ParticipantId

internal class AppMessageNotifier(private val message: String, private val senderId: ParticipantId) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onAppMessage(message, senderId)
  }
}
