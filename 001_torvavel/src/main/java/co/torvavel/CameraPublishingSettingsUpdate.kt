package co.torvavel

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so an update can carry any subset of fields.
 */
@Serializable
public data class CameraPublishingSettingsUpdate(
    val isPublishing: Update<StateBoolean>? = null,
    val sendSettings: Update<VideoSendSettingsUpdate>? = null,
    val enableInputOnPublish: Update<StateBoolean>? = null,
) : Update<CameraPublishingSettingsUpdate>
