/*
 * Serializable network snapshot holding detailed stats, a quality score, and the current and
 * optional previous threshold.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class NetworkStats(
    val stats: DetailedNetworkStats,
    val quality: Int,
    val threshold: Threshold,
    val previousThreshold: Threshold? = null,
)
