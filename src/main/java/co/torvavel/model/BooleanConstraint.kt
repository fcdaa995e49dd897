package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * A boolean constraint with optional exact and ideal values.
 */
@Serializable
data class BooleanConstraint(
    val exact: Boolean? = null,
    val ideal: Boolean? = null
)
