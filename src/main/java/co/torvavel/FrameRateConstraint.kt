package co.torvavel

import kotlinx.serialization.Serializable

/**
 * [CameraSettingsUpdate] constraints for a frame rate
 */
@Serializable
data class FrameRateConstraint(
    /**
     * Maximum allowed value of the camera's frame rate (in fps).
     */
    val max: Float? = null,

    /**
     * Ideal value of the camera's frame rate (in fps).
     */
    val ideal: Float? = null,
)
