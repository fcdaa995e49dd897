package co.torvavel.model.streaming

/**
 * Whether starting a live stream or recording starts a new one while another is running.
 */
enum class StreamingStartMode {
    forceNew,
    onlyIfNotAlreadyStreaming,
}
