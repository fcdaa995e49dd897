/*
 * Serializable optional min, max, exact and ideal bounds of any type.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class NumericConstraint<E>(
    val min: E? = null,
    val max: E? = null,
    val exact: E? = null,
    val ideal: E? = null
)
