package co.torvavel

import kotlinx.serialization.Serializable

/**
 * Container for a microphone device ID constraint.
 */
@Serializable
@ExperimentalDailyApi
public data class AudioConstraints(
    /**
     * Specific microphone device ID to use.
     */
    val deviceId: DeviceIdConstraint? = null,
)
