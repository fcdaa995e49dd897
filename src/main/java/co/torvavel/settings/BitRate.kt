/*
 * Serializable, mutable holder for an optional bit rate that defaults to null.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class BitRate(
    var bitRate: Int? = null,
) : Update<BitRate>
