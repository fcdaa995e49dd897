/*
 * Serializable partial form of the microphone publishing settings, where each field is an optional
 * nested Update that defaults to null and the class itself implements Update of its own type.
 */
package co.torvavel

import co.torvavel.settings.StateBoolean
import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
public data class MicrophonePublishingSettingsUpdate(
    val isPublishing: Update<StateBoolean>? = null,
    val sendSettings: Update<AudioSendSettingsUpdate>? = null,
) : Update<MicrophonePublishingSettingsUpdate>
