package co.torvavel.model.customtrack

/**
 * A source of audio frames for a custom audio track. Once the track is added, the source is given
 * a [CustomAudioFrameConsumer] and sends its frames to it until it is detached.
 */
abstract class CustomAudioSource {
    abstract fun attachFrameConsumer(consumer: CustomAudioFrameConsumer)

    abstract fun detachFrameConsumer()
}
