/*
 * Logs that screen capture has ended and then disposes the screen video source; the companion
 * object exposes one shared instance.
 */
package co.torvavel

import android.util.Log

internal class ScreenCapturerEndedHandler : () -> Unit {

  companion object {

    val instance = ScreenCapturerEndedHandler()
  }

  override fun invoke() {

    Log.i("StaticCallClient", "ScreenVideoCapturer onScreenCapturerEnded has been invoked!")

    CallClient.disposeScreenVideoSource()
  }
}
