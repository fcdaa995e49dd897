/*
 * Serializable device holding an optional id that defaults to null, and also an Update of Device.
 */
package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
data class Device (
    val id: String? = null
): Update<Device>
