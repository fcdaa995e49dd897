/*
 * Serializable settings value holding one optional, mutable scale that defaults to null, typed as
 * an Update of itself.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class Scale(
    var scale: Float? = null,
) : Update<Scale>
