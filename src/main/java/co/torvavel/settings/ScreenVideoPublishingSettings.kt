package co.torvavel.settings

import kotlinx.serialization.Serializable

/** The screen video publishing settings. */
@Serializable
public data class ScreenVideoPublishingSettings(
    /** Indicates whether screen video will publish. */
    val isPublishing: Boolean,
    /** The send settings for screen video.*/
    val sendSettings: VideoSendSettings
)
