/*
 * Streams the device screen through a wrapped screen capturer and keeps the capture size matched
 * to the display as it rotates or resizes. The owner calls initialize with a SurfaceTextureHelper
 * first, then startCapture, and later stopCapture and dispose. Every step after initialize uses
 * that helper's handler. Rotation events from the orientation listener and resize events from the
 * media projection both go through maybeChangeCaptureFormat. It re-reads the display size and
 * resizes the texture and virtual display only when the size differs from appliedFormat, while a
 * self-rescheduling runnable on the same handler forces frames when the screen content is static.
 */
package co.torvavel.util

import android.content.Context
import android.content.Intent
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.OrientationEventListener
import android.view.Surface
import android.view.WindowManager

import co.torvavel.internal.screen.DailyScreenCapturerAndroid
import co.torvavel.webrtc.CapturerObserver
import co.torvavel.webrtc.ScreenCapturerAndroid
import co.torvavel.webrtc.SurfaceTextureHelper

private const val logTag = "ScreenVideoCapturer"

internal class ScreenVideoCapturer(
    private val appContext: Context,
    mediaProjectionPermissionResultData: Intent,
    private val onScreenCapturerEnded: () -> Unit,
) {
    private val windowManager = appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Frame rate requested from the capturer in startCapture; a resize does not change it.
     */
    private val frameRate: Int = 30

    private val capturer =
        DailyScreenCapturerAndroid(
            mediaProjectionPermissionResultData,
            object : MediaProjection.Callback() {
                override fun onStop() {
                    Log.i(logTag, "Media projection stopped.")
                    // Lets the owner react when the projection ends; stopCapture is not called
                    // from here.
                    onScreenCapturerEnded()
                }

                override fun onCapturedContentResize(width: Int, height: Int) {
                    Log.i(logTag, "Media projection onCapturedContentResize $width x $height.")
                    // The reported width and height are only logged; the new size is read from the
                    // window metrics instead.
                    maybeChangeCaptureFormat()
                }

                override fun onCapturedContentVisibilityChanged(isVisible: Boolean) {
                    Log.i(logTag, "Media projection onCapturedContentVisibilityChanged $isVisible.")
                }
            },
        )

    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    /**
     * Cached Configuration orientation value, compared on every sensor event so that only a real
     * portrait/landscape switch triggers a resize.
     */
    private var orientation = appContext.resources.configuration.orientation
    /**
     * Last dimensions handed to the capturer; null until startCapture.
     */
    private var appliedFormat: CaptureDimensions? = null
    /**
     * Read and written only inside the runnable posted by stopCapture, so on the helper's handler
     * thread; any later stop call does nothing.
     */
    private var stopped = false

    // Every 200 ms, forces a frame when the capturer has produced at most one
    // frame since the last check, so the stream keeps flowing while the shared
    // content does not change.

    private val frameInjector =
        object : Runnable {
            // Frame count seen at the previous run; it starts at zero, so the first check compares
            // against the total since capture began.
            private var lastCapturedFrames: Long = 0L

            override fun run() {
                val numCapturedFrames = capturer.numCapturedFrames
                val surfaceTextureHelper = surfaceTextureHelper

                // Example: counts 120 then 121 give a difference of 1, so a frame is forced; 120
                // then 130 give 10, so nothing is forced.
                if (numCapturedFrames - lastCapturedFrames <= 1 && surfaceTextureHelper != null) {
                    surfaceTextureHelper.forceFrame()
                }

                lastCapturedFrames = numCapturedFrames
                // Reschedules itself; the loop ends once stopCapture removes the callback from the
                // handler.
                surfaceTextureHelper?.handler?.postDelayed(this, 200L)
            }
        }

    private val orientationListener =
        object : OrientationEventListener(appContext) {
            override fun onOrientationChanged(orientation: Int) {
                val newOrientation = appContext.resources.configuration.orientation

                // Sensor events arrive for every small change in angle, so most of them return
                // here.
                if (this@ScreenVideoCapturer.orientation == newOrientation) return

                this@ScreenVideoCapturer.orientation = newOrientation
                maybeChangeCaptureFormat()
            }
        }

    init {
        // Without an orientation sensor, only the projection's resize callback can trigger a
        // format change.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable()
        }
    }

    private fun maybeChangeCaptureFormat() {
        try {
            val newDimensions = currentDisplaySize()

            // CaptureDimensions is not a data class, so sizes are compared field by field rather
            // than with equals.
            if (appliedFormat?.run { newDimensions.width == width && newDimensions.height == height } == true) {
                Log.i(logTag, "Already applied the selected dimension!")
                return
            }

            // Recorded before applying, so if applyCaptureFormat throws, the next event with the
            // same size is still skipped.
            appliedFormat = newDimensions
            applyCaptureFormat(newDimensions)
        } catch (e: Exception) {
            Log.e(logTag, "Failed when trying to change the capture format!")
        }
    }

    fun dispose() {
        // Requires initialize first; posting to the handler queues disposal behind any stop work
        // already posted there.
        surfaceTextureHelper!!.handler.post { capturer.dispose() }
    }

    fun startCapture() {
        val currentDisplaySize = currentDisplaySize().also { appliedFormat = it }
        capturer.startCapture(currentDisplaySize.width, currentDisplaySize.height, frameRate)
        // The first frame-injection check runs 200 ms after start.
        surfaceTextureHelper!!.handler.postDelayed(frameInjector, 200L)
    }

    fun stopCapture() {
        // Requires initialize first; the stop steps run on the handler thread, the same thread as
        // the frame injector.
        val handler = surfaceTextureHelper!!.handler

        handler.post {
            if (stopped) {
                Log.i(logTag, "ScreenVideoCapturer has already stopped")
                return@post
            }

            stopped = true
            handler.removeCallbacks(frameInjector)
            orientationListener.disable()
            capturer.stopCapture()
            Log.i(logTag, "Stopping to inject new frames.")
        }
    }

    /**
     * Must come before startCapture, stopCapture and dispose, which all dereference the stored
     * helper with !!.
     */
    fun initialize(surfaceTextureHelper: SurfaceTextureHelper, capturerObserver: CapturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper
        capturer.initialize(surfaceTextureHelper, appContext, capturerObserver)
    }

    /**
     * Both branches return the full display size in pixels for the current rotation, so width and
     * height swap after a rotation.
     */
    private fun currentDisplaySize(): CaptureDimensions =
        // getMaximumWindowMetrics() only applies to api > 29, that's the reason of this workaround.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            DisplayMetrics().apply { windowManager.defaultDisplay.getRealMetrics(this) }.run {
                CaptureDimensions(widthPixels, heightPixels)
            }
        } else {
            val width = windowManager.maximumWindowMetrics.bounds.width()
            val height = windowManager.maximumWindowMetrics.bounds.height()
            Log.i(logTag, "Current window metrics $width x $height")
            CaptureDimensions(width, height)
        }

    private fun applyCaptureFormat(dimensions: CaptureDimensions) {
        Log.i(logTag, "Changing the screen capture format.")

        capturer.apply {
            // Reads the private virtualDisplay field declared on ScreenCapturerAndroid by
            // reflection; if the field is absent, getDeclaredField throws NoSuchFieldException,
            // which maybeChangeCaptureFormat catches and logs.
            val virtualDisplayField = ScreenCapturerAndroid::class.java.getDeclaredField("virtualDisplay")
            virtualDisplayField?.isAccessible = true
            val virtualDisplayObj = virtualDisplayField?.get(this)

            Log.i(logTag, "SetTextureSize ${dimensions.width} x ${dimensions.height}")
            // The cast yields null when the field is unset, and then only the texture is resized.
            val virtualDisplay = virtualDisplayObj as? VirtualDisplay
            surfaceTextureHelper?.setTextureSize(dimensions.width, dimensions.height)
            virtualDisplay?.resize(dimensions.width, dimensions.height, DisplayMetrics.DENSITY_400)

            // Reset the surface so the display renders into the resized texture.
            virtualDisplay?.setSurface(Surface(surfaceTextureHelper?.surfaceTexture))
        }
    }

    /**
     * Plain holder with no equals override, so callers compare its fields explicitly.
     */
    private class CaptureDimensions(val width: Int, val height: Int)
}
