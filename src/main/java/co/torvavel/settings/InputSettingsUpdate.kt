/*
 * Holds a partial change to input settings, with one optional nested Update each for camera,
 * microphone and screen video, each serialized through UpdateSerializer. The nested Builder stores
 * camera and microphone updates through chained setters, then builds the data class.
 */
package co.torvavel.settings

import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

@Serializable
data class InputSettingsUpdate(
    @Serializable(with = UpdateSerializer::class)
    val camera: Update<CameraInputSettingsUpdate>? = null,
    @Serializable(with = UpdateSerializer::class)
    val microphone: Update<MicrophoneInputSettingsUpdate>? = null,
    @Serializable(with = UpdateSerializer::class)
    val screenVideo: Update<ScreenVideoInputSettingsUpdate>? = null
) : Update<InputSettingsUpdate> {
    class Builder {
        private var camera: Update<CameraInputSettingsUpdate>? = null
        private var microphone: Update<MicrophoneInputSettingsUpdate>? = null

        /**
         * The Boolean overload goes through the Update overload, so the last call for a device
         * wins.
         */
        fun withCamera(enabled: Boolean) = withCamera(StateBoolean.from(enabled))
        fun withCamera(value: Update<CameraInputSettingsUpdate>) = apply {
            this.camera = value
        }

        fun withMicrophone(enabled: Boolean) = withMicrophone(StateBoolean.from(enabled))
        fun withMicrophone(value: Update<MicrophoneInputSettingsUpdate>) = apply {
            this.microphone = value
        }

        /**
         * The screenVideo field keeps its default null, since the builder has no setter for it.
         */
        fun build() = InputSettingsUpdate(camera, microphone)
    }
}
