package co.torvavel

import kotlinx.serialization.Serializable

/**
 * Null means no width is set.
 */
@Serializable
data class Width(
    var width: Int? = null
) : Update<Width>
