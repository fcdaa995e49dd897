/*
 * Partial change to video track settings where each field defaults to null when omitted, and the
 * whole object is itself an Update.
 */
package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
data class VideoMediaTrackSettingsUpdate (
    @Serializable(with = UpdateSerializer::class)
    val deviceId: Update<Device>? = null,
    @Serializable(with = UpdateSerializer::class)
    val width: Update<Width>? = null,
    @Serializable(with = UpdateSerializer::class)
    val height: Update<Height>? = null,
    @Serializable(with = UpdateSerializer::class)
    val frameRate: Update<FrameRate>? = null,
    @Serializable(with = UpdateSerializer::class)
    val facingMode: Update<FacingModeUpdate>? = null,
) : Update<VideoMediaTrackSettingsUpdate>
