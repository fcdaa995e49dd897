/*
 * Serializable holder of an optional, mutable width that implements Update over its own type.
 */
package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
data class Width(
    var width: Int? = null
) : Update<Width>
