/*
 * Serializable update wrapping a single mutable, nullable width, null by default.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class Width (
    var width: Int? = null
) : Update<Width>
