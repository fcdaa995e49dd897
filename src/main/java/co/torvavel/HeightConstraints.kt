/*
 * Holds an optional maximum and an ideal height, both null unless set.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class HeightConstraints(
    val max: Int? = null,
    val ideal: Int? = null,
)
