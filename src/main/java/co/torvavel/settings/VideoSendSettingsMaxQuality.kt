package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Video send settings maximum quality options.
 */
@Serializable
public enum class VideoSendSettingsMaxQuality {
    /**
     * Low quality.
     */
    low,

    /**
     * Medium quality.
     */
    medium,

    /**
     * High quality.
     */
    high
}
