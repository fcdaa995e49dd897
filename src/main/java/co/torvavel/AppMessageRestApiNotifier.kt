/*
 * Delivers one stored message string to a listener's onAppMessageFromRestApi callback.
 */
package co.torvavel

internal class AppMessageRestApiNotifier(private val message: String) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onAppMessageFromRestApi(message)
  }
}
