/*
 * Delivers one stored error message to a listener's onError callback when invoked.
 */
package co.torvavel

internal class ErrorNotifier(private val message: String) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onError(message)
  }
}
