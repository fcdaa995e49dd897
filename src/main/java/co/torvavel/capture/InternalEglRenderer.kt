package co.torvavel.capture

import android.graphics.Bitmap
import co.torvavel.webrtc.EglRenderer
import co.torvavel.webrtc.VideoFrameDrawer

/**
 * An EglRenderer with no window: it renders offscreen, and a frame is taken from it as a Bitmap.
 */
internal class InternalEglRenderer(frameDrawer: VideoFrameDrawer) : EglRenderer("CapturerToBitmap", frameDrawer) {
    /**
     * Gives the renderer its offscreen surface; to be posted on the render thread once it is
     * initialised.
     */
    val startTask = Runnable { createOffscreenSurface() }

    /**
     * Calls [callback] with the frame being shown, on the render thread.
     */
    fun captureBitmap(callback: (Bitmap) -> Unit) = addFrameListener({ callback(it) }, 1f)
}
