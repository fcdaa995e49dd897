/*
 * Serializable update to audio track settings, made directly or through the nested Builder, whose
 * device id starts as null until set.
 */
package co.torvavel.settings

import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

@Serializable
data class AudioMediaTrackSettingsUpdate(
    val deviceId: @Serializable(with = UpdateSerializer::class) Update<Device>? = null
) : Update<AudioMediaTrackSettingsUpdate> {
    class Builder {
        private var deviceId: Update<Device>? = null
        /**
         * Returns the same builder through apply, so calls can chain before build.
         */
        fun withDeviceId(value: Update<Device>) = apply { this.deviceId = value }
        fun build(): AudioMediaTrackSettingsUpdate {
            return AudioMediaTrackSettingsUpdate(
                deviceId = deviceId
            )
        }
    }
}
