package co.torvavel.beta

/**
 * Size and timestamp of a single video frame.
 */
data class VideoFrameDetails(
        val width: Int,
        val height: Int,
        val timestampNs: Long,
)
