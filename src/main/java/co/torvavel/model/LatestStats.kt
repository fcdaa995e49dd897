/*
 * Holds one serializable snapshot of send and receive bit rates, video-only rates, packet loss
 * totals and a timestamp, all as Float.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Every field is nullable and defaults to null, so kotlinx.serialization can decode input that
 * leaves out any of them.
 */
@Serializable
data class LatestStats(
    val receiveBitsPerSecond: Float? = null,
    val sendBitsPerSecond: Float? = null,
    val timestamp: Float? = null,
    val videoRecvBitsPerSecond: Float? = null,
    val videoSendBitsPerSecond: Float? = null,
    val videoRecvPacketLoss: Float? = null,
    val videoSendPacketLoss: Float? = null,
    val totalRecvPacketLoss: Float? = null,
    val totalSendPacketLoss: Float? = null
)
