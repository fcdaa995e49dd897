package co.torvavel.settings

import co.torvavel.model.MediaStreamTrack
import kotlinx.serialization.Serializable

/**
 * Represents the settings that can be updated for a custom [MediaStreamTrack] resource.
 * @property customTrack A [MediaStreamTrack] instance that will be used as the new custom track resource.
 */
@Serializable
data class CustomMediaTrackSettingsUpdate(
    val customTrack: MediaStreamTrack
) : Update<CustomMediaTrackSettingsUpdate>
