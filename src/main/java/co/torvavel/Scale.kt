/*
 * Serializable data class holding one optional Float scale, usable as an Update.
 */
package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
data class Scale(
    var scale: Float? = null
) : Update<Scale>
