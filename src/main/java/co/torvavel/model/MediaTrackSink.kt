package co.torvavel.model

/**
 * Something that renders the frames of a [MediaStreamTrack]; a null track stops the rendering.
 */
interface MediaTrackSink {
    var track: MediaStreamTrack?
}
