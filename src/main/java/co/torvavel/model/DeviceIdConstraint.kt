/*
 * Serializable device id constraint with an optional exact value, null when absent.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceIdConstraint(
    val exact: String? = null,
)
