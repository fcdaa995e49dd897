/*
 * Serializable video track settings; only deviceId is optional, defaulting to null.
 */
package co.torvavel

import kotlinx.serialization.Serializable

@Serializable
data class VideoMediaTrackSettings (
    val deviceId: String? = null,
    val width: Int,
    val height: Int,
    val frameRate: Int,
    val facingMode: String
)
