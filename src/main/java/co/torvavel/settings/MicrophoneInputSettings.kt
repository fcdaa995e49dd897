/*
 * Serializable snapshot pairing the microphone's enabled flag with its audio track settings.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class MicrophoneInputSettings(
    val isEnabled: Boolean,
    val settings: AudioMediaTrackSettings,
) {
}
