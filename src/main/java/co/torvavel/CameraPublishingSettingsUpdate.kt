/*
 * Partial camera publishing settings, one optional Update per field; every field defaults to null,
 * so an update can carry any subset.
 */
package co.torvavel

import co.torvavel.settings.StateBoolean
import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
public data class CameraPublishingSettingsUpdate(
    val isPublishing: Update<StateBoolean>? = null,
    val sendSettings: Update<VideoSendSettingsUpdate>? = null,
    val enableInputOnPublish: Update<StateBoolean>? = null,
) : Update<CameraPublishingSettingsUpdate>
