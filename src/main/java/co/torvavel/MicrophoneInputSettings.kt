package co.torvavel

import co.torvavel.settings.AudioMediaTrackSettings
import kotlinx.serialization.Serializable

/** Describes the microphone input settings. */
@Serializable
public data class MicrophoneInputSettings(
    /** Indicates if the microphone is enabled. */
    val isEnabled: Boolean,
    /** A settings object containing microphone track settings. */
    val settings: AudioMediaTrackSettings,
)
