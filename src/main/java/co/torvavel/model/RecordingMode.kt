/*
 * Serializable recording modes; rawTracks is encoded as the string raw-tracks.
 */
package co.torvavel.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class RecordingMode {
    cloud,
    @SerialName("raw-tracks") rawTracks,
    local,
    off,
}
