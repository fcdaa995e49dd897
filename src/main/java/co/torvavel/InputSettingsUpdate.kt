/*
 * Serializable partial update of input settings, holding optional camera and microphone
 * sub-updates that default to null and are encoded through UpdateSerializer.
 */
package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
data class InputSettingsUpdate(
    val camera: @Serializable(with = UpdateSerializer::class) Update<CameraInputSettingsUpdate>? = null,
    val microphone: @Serializable(with = UpdateSerializer::class) Update<MicrophoneInputSettingsUpdate>? = null
) : Update<InputSettingsUpdate>
