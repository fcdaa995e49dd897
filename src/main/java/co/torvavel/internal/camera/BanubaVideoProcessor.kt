/*
 * Runs camera frames through a Banuba player that applies a background effect and passes the
 * rendered frames to the downstream `CapturerObserver` given to the constructor. The capturer is
 * given `capturerObserver`, whose callbacks build the frame data on the calling thread and then
 * post work to a dedicated handler thread. That thread pushes frames, starts and pauses the
 * player, and runs teardown. Construction checks the plugin version by reflection and initializes
 * the SDK at most once per process, under a lock shared by all instances.
 */
package co.torvavel.internal.camera

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import co.torvavel.model.DailyVideoProcessorConstraint
import co.torvavel.webrtc.CapturerObserver
import co.torvavel.webrtc.JavaI420Buffer
import co.torvavel.webrtc.VideoFrame
import com.banuba.sdk.effect_player.CameraOrientation
import com.banuba.sdk.frame.FramePixelBuffer
import com.banuba.sdk.frame.FramePixelBufferFormat
import com.banuba.sdk.input.StreamInput
import com.banuba.sdk.manager.BanubaSdkManager
import com.banuba.sdk.output.FrameOutput
import com.banuba.sdk.output.IOutput
import com.banuba.sdk.player.Player
import com.banuba.sdk.types.FrameData
import com.banuba.sdk.types.FullImageData
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

class BanubaVideoProcessor(
    appContext: Context,
    mode: DailyVideoProcessorConstraint,
    banubaKey: String,
    output: CapturerObserver,
) : AutoCloseable {
    private val observer = output

    /**
     * Property initializers and init blocks run in declaration order, so this thread is already
     * running when the plugin check below can fail.
     */
    private val handlerThread = HandlerThread("BanubaFilter").apply { start() }
    private val handler = Handler(handlerThread.looper)

    init {
        try {
            checkPluginVersionCode()

            // `initialized` lives in the companion object, so only the first instance's key
            // reaches `initialize`, and keys passed to later instances are not used.
            synchronized(initLock) {
                if (!initialized) {
                    BanubaSdkManager.initialize(appContext, banubaKey)
                    initialized = true
                }
            }
        } catch (e: Throwable) {
            // The handler thread is already running, so it is quit before construction fails.
            handlerThread.quit()
            throw e
        }
    }

    /**
     * These are declared after the first init block, so the player and its input and output are
     * created only after SDK initialization has succeeded.
     */
    private val player = Player()
    private val streamInput = StreamInput().also(player::use)
    /**
     * The player calls `deliverFrame` with each rendered frame, and the three-plane I420 format
     * set here is the layout that `deliverFrame` wraps.
     */
    private val frameOutput = FrameOutput(::deliverFrame).apply {
        format = FramePixelBufferFormat.I420_BT601_FULL
    }.also(player::use)

    init {
        // The mode becomes a script call, for example `Background.blur(0.5)` for a blur strength
        // of 0.5.
        val escapedMode = when (mode) {
            is DailyVideoProcessorConstraint.BackgroundBlur -> {
                "Background.blur(${mode.strength})"
            }
            is DailyVideoProcessorConstraint.BackgroundImage -> {
                // The path is encoded as a JSON string literal, so quotes and backslashes are
                // escaped before it is spliced into the script: a"b becomes "a\"b".
                val json = Json.encodeToString(JsonElement.serializer(), JsonPrimitive(mode.path))
                "Background.texture($json)"
            }
        }
        // The `!!` throws NullPointerException if `loadAsync` returns null, and the script runs on
        // the returned effect.
        player.loadAsync("effects/background")!!
            .evalJs(escapedMode, null)
    }

    val capturerObserver: CapturerObserver = object : CapturerObserver {
        override fun onCapturerStarted(success: Boolean) {
            // Posting to the handler keeps play and pause ordered with the frame pushes queued on
            // the same thread.
            handler.post {
                observer.onCapturerStarted(success)
                player.play()
            }
        }

        override fun onCapturerStopped() {
            handler.post {
                observer.onCapturerStopped()
                player.pause()
            }
        }
        override fun onFrameCaptured(frame: VideoFrame) {
            // Rotation in degrees becomes a quarter-turn index into the enum values: 270 gives 3,
            // and 360 wraps to 0 through `% 4`.
            val orientation = CameraOrientation.values()[(frame.rotation / 90) % 4]
            val orientationInfo = FullImageData.Orientation(orientation, false, 0)
            val i420Buffer = frame.buffer.toI420()

            // The `finally` releases the I420 buffer from `toI420` whether or not building the
            // frame data throws.
            val frameData = try {
                val imageData = FullImageData(
                    Size(i420Buffer.width, i420Buffer.height),
                    i420Buffer.dataY, i420Buffer.dataU, i420Buffer.dataV,
                    i420Buffer.strideY, i420Buffer.strideU, i420Buffer.strideV,
                    1, 1, 1, orientationInfo
                )
                FrameData.create().apply {
                    addFullImg(imageData)
                }
            } finally {
                i420Buffer.release()
            }
            // The push happens on the handler thread and carries the capture timestamp.
            handler.post {
                streamInput.push(frameData, frame.timestampNs)
            }
        }
    }

    /**
     * The three output planes are wrapped with their row strides. The null release callback means
     * that releasing the wrapper frees nothing here.
     */
    private fun deliverFrame(output: IOutput, buffer: FramePixelBuffer) {
        val buf = JavaI420Buffer.wrap(
            buffer.width, buffer.height,
            buffer.getPlane(0), buffer.getBytesPerRowOfPlane(0),
            buffer.getPlane(1), buffer.getBytesPerRowOfPlane(1),
            buffer.getPlane(2), buffer.getBytesPerRowOfPlane(2),
            null
        )
        // The frame gets rotation 0 and a timestamp taken at delivery instead of the capture
        // timestamp.
        val frame = VideoFrame(buf, 0, System.nanoTime())
        observer.onFrameCaptured(frame)
        // The frame is released right after the synchronous hand-off, so an observer that keeps it
        // must retain it.
        frame.release()
    }

    /**
     * Teardown is posted, so it runs after frames and play/pause calls already queued on the
     * thread. `quitSafely` then stops the looper.
     */
    override fun close() {
        handler.post {
            player.pause()
            player.close()
            frameOutput.close()
            handlerThread.quitSafely()
        }
    }

    companion object {
        private val initLock = Any()
        private var initialized = false

        /**
         * A missing class, a missing method or any other reflection failure each becomes a
         * RuntimeException, and any version code other than 1 is also rejected.
         */
        fun checkPluginVersionCode() {
            val pluginVersionCode = try {
                // look the plugin up by reflection; it may be missing at runtime
                val pluginClass = Class.forName(
                    "co.torvavel.client.videoprocessor.Internal_DailyVideoProcessorPlugin"
                )
                val pluginVersionCodeMethod = pluginClass.getDeclaredMethod("internal_versionCode")
                pluginVersionCodeMethod.invoke(null) as Int
            } catch(e: ClassNotFoundException) {
                throw RuntimeException(
                    "Video processor plugin not loaded. " +
                        "Please see the documentation and add the necessary dependency",
                    e
                )
            } catch(e: NoSuchMethodException) {
                throw RuntimeException("Incompatible video processor plugin version", e)
            } catch (e: Exception) {
                throw RuntimeException("Error initializing video processor plugin")
            }

            if (pluginVersionCode != 1) {
                throw RuntimeException(
                    "Incompatible video processor plugin version. " +
                        "Please check the documentation."
                )
            }
        }
    }

}
