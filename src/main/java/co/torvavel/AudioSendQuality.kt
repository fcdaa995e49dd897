/*
 * Two serializable send-quality constants, speech and music, each an
 * Update<AudioSendSettingsUpdate>.
 */
package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
public enum class AudioSendQuality : Update<AudioSendSettingsUpdate> {
    speech,
    music;
}
