/*
 * Holds a map from participant ID to audio level and passes it whole to
 * onRemoteParticipantsAudioLevel.
 */
package co.torvavel

import co.torvavel.model.ParticipantId

internal class RemoteAudioLevelsNotifier(private val levels: Map<ParticipantId, Float>) : (CallClientListener) -> Unit {
  override fun invoke(listener: CallClientListener) {
    listener.onRemoteParticipantsAudioLevel(levels)
  }
}
