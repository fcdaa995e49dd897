/*
 * Serializable network stats: required latest figures plus nullable worst video packet loss
 * values.
 */
package co.torvavel.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DetailedNetworkStats(
    val latest: LatestStats,

    @SerialName("worstVideoRecvPacketLoss")
    val worstVideoReceivePacketLoss: Float? = null,

    val worstVideoSendPacketLoss: Float? = null,
)
