/*
 * Serializable device update holding an optional identifier, null by default.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class Device(
    val id: String? = null,
) : Update<Device>
