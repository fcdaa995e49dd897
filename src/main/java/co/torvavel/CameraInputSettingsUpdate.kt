/*
 * Serializable partial update for camera input settings; both fields are optional and default to
 * null.
 */
package co.torvavel

import co.torvavel.settings.StateBoolean
import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
data class CameraInputSettingsUpdate(
    val isEnabled: Update<StateBoolean>? = null,
    val settings: Update<VideoMediaTrackSettingsUpdate>? = null,
) : Update<CameraInputSettingsUpdate>, StateBoolean
