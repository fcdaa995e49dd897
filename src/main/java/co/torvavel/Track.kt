/*
 * Serializable data class holding one unsigned 64-bit value, ptr.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class Track(val ptr: ULong) {

    init {
        require(ptr >= 0U && ptr <= ULong.MAX_VALUE)
    }

}
