package co.torvavel.beta

/**
 * Notified on the main thread of each rendered frame and of the periodic stats of a video track.
 */
interface VideoTrackStatsListener {
    fun onVideoTrackFrameDecoded(details: VideoFrameDetails)

    fun onVideoTrackPeriodicStats(stats: VideoTrackPeriodicStats)
}
