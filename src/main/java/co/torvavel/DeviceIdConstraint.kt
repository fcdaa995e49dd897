package co.torvavel

import kotlinx.serialization.Serializable

/**
 * Container for a device ID constraint.
 */
@Serializable
@ExperimentalDailyApi
public data class DeviceIdConstraint(
    /**
     * The exact device ID to use, serialized under the "exact" key.
     */
    val exact: String? = null,
)
