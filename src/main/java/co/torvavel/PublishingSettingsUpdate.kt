/*
 * Describes a change to camera and microphone publishing settings; each field defaults to null,
 * and UpdateSerializer encodes each nested update. The class is itself an Update of its own type.
 */
package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
data class PublishingSettingsUpdate(
    @Serializable(with = UpdateSerializer::class)
    val camera: Update<CameraPublishingSettingsUpdate>? = null,
    @Serializable(with = UpdateSerializer::class)
    val microphone: Update<MicrophonePublishingSettingsUpdate>? = null
) : Update<PublishingSettingsUpdate>
