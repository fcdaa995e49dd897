package co.torvavel

import kotlinx.serialization.Serializable

/**
 * A null scale makes the update serializer write no value at all.
 */
@Serializable
data class Scale(
    var scale: Float? = null
) : Update<Scale>
