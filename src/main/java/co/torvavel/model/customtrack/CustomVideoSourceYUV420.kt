package co.torvavel.model.customtrack

import co.torvavel.util.LockedData
import co.torvavel.webrtc.CapturerObserver
import co.torvavel.webrtc.JavaI420Buffer
import co.torvavel.webrtc.JniCommon
import co.torvavel.webrtc.VideoFrame
import java.nio.ByteBuffer
import java.util.UUID

/**
 * A custom video source for feeding CPU-backed buffers.
 *
 * @property holder stores a [CapturerObserver] which is invoked with VideoFrame objects
 */
class CustomVideoSourceYUV420 : CustomVideoSource() {
  private val holder = LockedData(ObserverHolder())

  /**
   * Mutable holder guarded by the lock; a null observer means the source is not registered.
   */
  class ObserverHolder() {
    @JvmField var observer: CapturerObserver? = null
  }

  /**
   * A [Frame] object holds the buffers for the three channels and metadata required for pushing the
   * frame. Note: the underlying buffers are recycled when the frame is pushed.
   */
  class Frame(
    val width: Int,
    val height: Int,
    val dataY: ByteBuffer,
    val dataU: ByteBuffer,
    val dataV: ByteBuffer,
    val strideY: Int,
    val strideU: Int,
    val strideV: Int,
    val rotation: Rotation,
    val timestampNs: Long,
  ) {
    init {
      // For example, width 640 needs strideY of at least 640 and strideU and strideV of at least
      // 320; an odd width 641 needs 321.
      if (strideY < width) throw IllegalArgumentException("Y stride too small")
      if (strideU < (width + 1) / 2) throw IllegalArgumentException("U stride too small")
      if (strideV < (width + 1) / 2) throw IllegalArgumentException("V stride too small")
    }

    constructor(
      width: Int,
      height: Int,
      dataY: ByteArrayRange,
      dataU: ByteArrayRange,
      dataV: ByteArrayRange,
      strideY: Int,
      strideU: Int,
      strideV: Int,
      rotation: Rotation,
      timestampNs: Long,
    ) : this(
      width,
      height,
      dataY.toByteBuffer(),
      dataU.toByteBuffer(),
      dataV.toByteBuffer(),
      strideY,
      strideU,
      strideV,
      rotation,
      timestampNs,
    )
  }

  /**
   * ByteArrayRange is a simple utility class for constructing Frame. It's used in combination with
   * Frame to specify the data for each channel via byte arrays instead of ByteBuffers.
   */
  class ByteArrayRange(val data: ByteArray, val start: Int, val len: Int) {
    /**
     * Copies len bytes starting at start into a natively allocated buffer; a range past the end of
     * data throws.
     */
    internal fun toByteBuffer(): ByteBuffer {
      val buffer = JniCommon.nativeAllocateByteBuffer(len)
      buffer.put(data, start, len)
      // Flip sets position 0 and limit len, so readers see exactly the copied bytes.
      buffer.flip()
      return buffer
    }
  }

  /** Used to specify the rotation of a frame */
  enum class Rotation {
    degrees0,
    degrees90,
    degrees180,
    degrees270;

    fun degrees() =
      when (this) {
        degrees0 -> 0
        degrees90 -> 90
        degrees180 -> 180
        degrees270 -> 270
      }
  }

  /**
   * Registers the observer which receives all pushed frames.
   * Not expected to be accessed by clients application.
   *
   * @see addCustomVideoTrack
   */
  override fun internalInit(trackId: UUID, observer: CapturerObserver) {
    // A second init throws unless internalRelease has cleared the observer in between.
    holder.lock { data ->
      if (data.observer != null) throw RuntimeException("Source initialized twice")
      data.observer = observer
    }
  }

  /**
   * Stops and unregisters the observer.
   * Not expected to be accessed by clients application.
   */
  override fun internalRelease() {
    holder.lock { data ->
      data.observer?.onCapturerStopped()
      data.observer = null
    }
  }

  /** Pushes a YUV420 frame. After pushing the frame, the data buffers within it are recycled */
  fun pushFrame(frame: Frame) {
    val videoFrame =
      VideoFrame(
        JavaI420Buffer.wrap(
          frame.width,
          frame.height,
          frame.dataY,
          frame.strideY,
          frame.dataU,
          frame.strideU,
          frame.dataV,
          frame.strideV,
          {
            // Runs when the wrapped buffer is released, returning all three planes to native
            // memory.
            JniCommon.nativeFreeByteBuffer(frame.dataY)
            JniCommon.nativeFreeByteBuffer(frame.dataU)
            JniCommon.nativeFreeByteBuffer(frame.dataV)
          },
        ),
        frame.rotation.degrees(),
        frame.timestampNs,
      )
    try {
      // Delivery happens under the lock, so internalRelease cannot clear the observer during
      // onFrameCaptured.
      holder.lock { data ->
        val observer =
          data.observer
            ?: throw RuntimeException(
              "Video source not registered: call addCustomVideoTrack before pushing frames"
            )
        observer.onFrameCaptured(videoFrame)
      }
    } finally {
      // In finally, so this reference is dropped even when no observer is registered and the call
      // throws.
      videoFrame.release()
    }
  }
}
