package co.torvavel.model.customtrack

/**
 * Describes the format of audio frames.
 */
data class AudioFrameFormat(
  /** The number of bits per audio sample. */
  val bitsPerSample: Int,
  /** The sample rate */
  val sampleRateHz: Int,
  /** The number of channels. */
  val channelCount: Int,
)
