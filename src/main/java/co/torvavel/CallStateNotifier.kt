/*
 * Wraps one call state as a function object that applies it to any listener through
 * onCallStateUpdated.
 */
package co.torvavel

import co.torvavel.model.CallState

internal class CallStateNotifier(private val state: CallState) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onCallStateUpdated(state)
  }
}
