package co.torvavel.beta

/**
 * Contains information about a video track at the time the stats are produced.
 */
data class VideoTrackPeriodicStats(
        val framesPerSecondAverage: Float,
        val currentWidth: Int,
        val currentHeight: Int,
)
