/*
 * Serializable optional max and ideal widths; the null defaults let either field be absent from
 * input.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class WidthConstraints(
    val max: Int? = null,

    val ideal: Int? = null
)
