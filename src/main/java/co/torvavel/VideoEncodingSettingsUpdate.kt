/*
 * Serializable per-encoding update whose bitrate, framerate and resolution-scale fields each wrap
 * an Update and default to null.
 */
package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

@Serializable
data class VideoEncodingSettingsUpdate(
    val maxBitrate: Update<BitRate>? = null,
    val maxFramerate: Update<FrameRate>? = null,
    val scaleResolutionDownBy: Update<Scale>? = null
) : Update<VideoEncodingSettingsUpdate?>
