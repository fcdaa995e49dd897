/*
 * Serializable pair of optional width limits, max and ideal, both null when omitted.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class WidthConstraints(val max: Int? = null, val ideal: Int? = null)
