/*
 * Serializable wrapper for an optional ideal FacingMode, defaulting to null.
 */
package co.torvavel.model

import co.torvavel.settings.FacingMode
import kotlinx.serialization.Serializable

@Serializable
data class FacingModeConstraint(
    val ideal: FacingMode? = null
)
