/*
 * Serializable torch setting; a null default leaves an omitted flag distinct from false.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class Torch(
    var torch: Boolean? = null
): Update<Torch> {

}
