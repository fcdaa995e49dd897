// Stand-in for the WebRTC engine: video frames held in plain byte buffers.
package co.torvavel.webrtc

import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger

fun interface VideoSink {
    fun onFrame(frame: VideoFrame)
}

interface CapturerObserver {
    fun onCapturerStarted(success: Boolean)

    fun onCapturerStopped()

    fun onFrameCaptured(frame: VideoFrame)
}

class VideoFrame(val buffer: Buffer, val rotation: Int, val timestampNs: Long) {
    interface Buffer {
        val width: Int
        val height: Int

        fun toI420(): I420Buffer

        fun retain()

        fun release()
    }

    interface I420Buffer : Buffer {
        val dataY: ByteBuffer
        val dataU: ByteBuffer
        val dataV: ByteBuffer
        val strideY: Int
        val strideU: Int
        val strideV: Int
    }

    val rotatedWidth: Int
        get() = if (rotation % 180 == 0) buffer.width else buffer.height

    val rotatedHeight: Int
        get() = if (rotation % 180 == 0) buffer.height else buffer.width

    fun retain() = buffer.retain()

    fun release() = buffer.release()
}

class JavaI420Buffer private constructor(
    override val width: Int,
    override val height: Int,
    override val dataY: ByteBuffer,
    override val strideY: Int,
    override val dataU: ByteBuffer,
    override val strideU: Int,
    override val dataV: ByteBuffer,
    override val strideV: Int,
    private val releaseCallback: Runnable?,
) : VideoFrame.I420Buffer {
    private val refCount = AtomicInteger(1)

    override fun toI420(): VideoFrame.I420Buffer {
        retain()
        return this
    }

    override fun retain() {
        refCount.incrementAndGet()
    }

    override fun release() {
        if (refCount.decrementAndGet() == 0) releaseCallback?.run()
    }

    companion object {
        /**
         * Unlike WebRTC's wrap, which throws for non-direct buffers or ones too small for stride
         * and height, this accepts any.
         */
        @JvmStatic
        fun wrap(
            width: Int, height: Int,
            dataY: ByteBuffer, strideY: Int,
            dataU: ByteBuffer, strideU: Int,
            dataV: ByteBuffer, strideV: Int,
            releaseCallback: Runnable?,
        ) = JavaI420Buffer(
            width, height, dataY.slice(), strideY, dataU.slice(), strideU, dataV.slice(), strideV,
            releaseCallback,
        )

        /** A frame of one plain colour, given as its Y, U and V values. */
        @JvmStatic
        fun allocate(width: Int, height: Int, y: Byte = 0, u: Byte = 0, v: Byte = 0): JavaI420Buffer {
            // WebRTC's allocate takes only the size and leaves the planes unfilled; the colour
            // fill is this stub's own.
            val chromaWidth = (width + 1) / 2
            val chromaHeight = (height + 1) / 2
            fun plane(size: Int, value: Byte) =
                ByteBuffer.allocateDirect(size).apply { repeat(size) { put(value) }; flip() }
            return JavaI420Buffer(
                width, height,
                plane(width * height, y), width,
                plane(chromaWidth * chromaHeight, u), chromaWidth,
                plane(chromaWidth * chromaHeight, v), chromaWidth,
                null,
            )
        }
    }
}

object JniCommon {
    @JvmStatic
    fun nativeAllocateByteBuffer(size: Int): ByteBuffer = ByteBuffer.allocateDirect(size)

    /**
     * Frees nothing, unlike WebRTC, which releases the memory from nativeAllocateByteBuffer.
     */
    @JvmStatic
    fun nativeFreeByteBuffer(buffer: ByteBuffer) {}
}
