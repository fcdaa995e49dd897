/*
 * Delivers one stored local audio level to a listener's onLocalAudioLevel callback.
 */
package co.torvavel

internal class LocalAudioLevelNotifier(private val level: Float) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onLocalAudioLevel(level)
  }
}
