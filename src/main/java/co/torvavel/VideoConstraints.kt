/*
 * Bundles optional video constraints into one serializable value, and any constraint left unset
 * defaults to null.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class VideoConstraints(
    val deviceId: DeviceIdConstraint? = null,
    val facingMode: FacingModeConstraint? = null,
    val frameRate: FrameRateConstraint? = null,
    val height: HeightConstraints? = null,
    val width: WidthConstraints? = null,
)
