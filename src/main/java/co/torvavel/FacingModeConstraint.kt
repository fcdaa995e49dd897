package co.torvavel

import kotlinx.serialization.Serializable

/**
 * A more detailed configuration of the ``FacingMode`` in case you would like more control over which facing mode the
 * camera device should use.
 *
 */
@Serializable
data class FacingModeConstraint(
    /**
     * The ideal facing mode for the camera to use.
     *
     */
    val ideal: FacingMode? = null
)
