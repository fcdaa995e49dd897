package co.torvavel

import co.torvavel.settings.AudioMediaTrackSettingsUpdate
import co.torvavel.settings.StateBoolean
import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

/** Describes an update to the microphone input settings. */
@Serializable
public data class MicrophoneInputSettingsUpdate(
    /** Indicates whether to enable or disable the microphone. */
    val isEnabled: Update<StateBoolean>? = null,
    /** An object with microphone track settings. */
    val settings: Update<AudioMediaTrackSettingsUpdate>? = null,
) : Update<MicrophoneInputSettingsUpdate>, StateBoolean
