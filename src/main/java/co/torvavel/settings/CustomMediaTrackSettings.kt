/*
 * Holds one custom media track as a serializable settings value.
 */
package co.torvavel.settings

import co.torvavel.model.MediaStreamTrack
import kotlinx.serialization.Serializable

@Serializable
data class CustomMediaTrackSettings(val customTrack: MediaStreamTrack)
