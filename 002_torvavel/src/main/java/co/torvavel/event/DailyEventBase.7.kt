package co.torvavel.event

import co.torvavel.model.DetailedNetworkStats
import co.torvavel.model.NetworkStats
import co.torvavel.model.Threshold
import co.torvavel.model.recording.RecordingStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * The JSON "action" field picks the subclass by SerialName, so "recording-started" decodes to
 * RecordingStarted.
 */
@Serializable
@JsonClassDiscriminator("action")
internal sealed class DailyEventBase {

    /**
     * previousThreshold defaults to null, so a payload without it still decodes.
     */
    @Serializable
    @SerialName("network-stats-updated")
    internal data class NetworkStatsUpdated(
        var stats: DetailedNetworkStats,
        var quality: Int,
        var threshold: Threshold,
        var previousThreshold: Threshold? = null

    ) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            // The visitor gets the fields repackaged as one NetworkStats.
            visitor.onNetworkStatsUpdated(
                NetworkStats(
                    stats, quality, threshold, previousThreshold
                )
            )
        }
    }

    @Serializable
    @SerialName("recording-started")
    internal data class RecordingStarted(val status: RecordingStatus) : DailyEventBase() {
        override fun visit(visitor: DailyEventVisitor) {
            visitor.onRecordingStarted(status)
        }
    }
}
