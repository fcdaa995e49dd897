package co.torvavel.model.customtrack

/**
 * Takes the frames of a [CustomAudioSource]: [lenShorts] interleaved 16-bit samples of [frame]
 * from [start].
 */
abstract class CustomAudioFrameConsumer {
    abstract fun sendFrame(format: AudioFrameFormat, frame: ShortArray, start: Int, lenShorts: Int)
}
