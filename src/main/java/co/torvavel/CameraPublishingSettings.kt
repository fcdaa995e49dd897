package co.torvavel

import kotlinx.serialization.Serializable

/**
 * Settings for publishing the camera feed.
 *
 * @property isPublishing Whether the local camera feed is being published.
 * @property sendSettings Settings related to encoding the local camera feed for
 * sending.
 * @property enableInputOnPublish Whether camera input should be enabled when the
 * local camera feed is published.
 */
@Serializable
public data class CameraPublishingSettings(
    val isPublishing: Boolean,
    val sendSettings: VideoSendSettings,
    val enableInputOnPublish: Boolean,
)
