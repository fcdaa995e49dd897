/*
 * Serializable audio send quality, speech or music, usable directly as its own Update.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
enum class AudioSendQuality : Update<AudioSendQuality> {
    speech,
    music,
}
