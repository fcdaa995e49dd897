/*
 * Forwards custom audio frames to the native source identified by sourceHandle through the shared
 * context, but only while the resources still hold an audio source; otherwise the frame is
 * dropped.
 */
package co.torvavel

import co.torvavel.context.CallClientSharedContext
import co.torvavel.model.customtrack.AudioFrameFormat
import co.torvavel.model.customtrack.CustomAudioFrameConsumer

internal class CustomAudioTrackResourcesFrameConsumer(
  val resources: CallClient.CustomAudioTrackResources,
  val sourceHandle: Long,
) : CustomAudioFrameConsumer() {
  override fun sendFrame(
    format: AudioFrameFormat,
    frame: ShortArray,
    start: Int,
    lenShorts: Int,
  ) {

    // Holding resources.lock makes the null check and the write a single step with respect to any
    // thread that changes audioSource under the same lock.
    synchronized(resources.lock) {

      if (resources.audioSource != null) {

        CallClientSharedContext.customAudioSourceWriteFrames(
          sourceHandle,
          frame,
          start,
          lenShorts,
          format.bitsPerSample,
          format.sampleRateHz,
          format.channelCount,
        )
      }
    }
  }
}
