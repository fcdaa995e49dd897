package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Sets constrains that the camera used for capturing video input must meet.
 */
@Serializable
data class VideoConstraints(
    /**
     * Sets constrains for the device ID of the camera.
     */
    val deviceId: DeviceIdConstraint? = null,
    /**
     * Sets constrains for the facing mode of the camera.
     */
    val facingMode: FacingModeConstraint? = null,
    /**
     * Sets constrains for the frame rate of the camera.
     */
    val frameRate: NumericConstraint<Float>? = null,
    /**
     * Sets constrains for the height of the camera.
     */
    val height: NumericConstraint<Int>? = null,
    /**
     * Sets constrains for the width of the camera.
     */
    val width: NumericConstraint<Int>? = null,
    /**
     * Sets constrains for the media track and their aspect ratio.
     */
    val aspectRatio: NumericConstraint<Float>? = null,
    /**
     * Sets the constrains for the Torch flag mode.
     */
    val torch: BooleanConstraint? = null,
    /**
     * Sets constrains for the zoom ratio.
     */
    val zoomRatio: NumericConstraint<Float>? = null,
    /**
     *  Sets DailyVideoProcessor Constraint
     */
    val dailyVideoProcessor: DailyVideoProcessorConstraint? = null,
    /**
     *  Sets DailyVideoProcessorData
     */
    val dailyVideoProcessorData: String? = null,
)
