/*
 * Holds optional video capture constraints; every field defaults to null, so callers set only the
 * ones they need.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class VideoConstraints(
    val deviceId: String? = null,
    val facingMode: FacingModeConstraint? = null,
    val frameRate: FrameRateConstraint? = null,
    val height: HeightConstraints? = null,
    val width: WidthConstraints? = null,
)
