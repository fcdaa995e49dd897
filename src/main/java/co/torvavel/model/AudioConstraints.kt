package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Constraints that can be applied to audio captures.
 */
@Serializable
data class AudioConstraints(

    /**
     * Constraint for selecting the audio input device.
     */
    val deviceId: DeviceIdConstraint? = null,

)
