package co.torvavel.model.customtrack

import android.view.Surface
import co.torvavel.util.EglUtils
import co.torvavel.webrtc.CapturerObserver
import co.torvavel.webrtc.SurfaceTextureHelper
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

/**
 * A custom video source that renders frames onto a [Surface].
 *
 * Rendering can be done via the [Canvas] class.
 *
 * Example:
 *
 * ```
 * val width = 1920
 * val height = 1080
 *
 * val screenTrackName = CustomTrackName("screen")
 *
 * val videoSource = CustomVideoSourceSurface(width, height)
 * callClient.addCustomVideoTrack(screenTrackName, videoSource)
 *
 * val surface = videoSource.getSurface()
 * val canvas = surface.lockHardwareCanvas();
 * ... render something to the canvas ...
 * surface.unlockCanvasAndPost(canvas)
 * ```
 */
class CustomVideoSourceSurface(width: Int, height: Int) : CustomVideoSource() {
  private var width: Int
  private var height: Int
  private var textureHelper: SurfaceTextureHelper? = null
  /**
   * Only internalInit and internalRelease change the state, and getSurface reads it, so a surface
   * is returned only while the source is Active.
   */
  private val state = AtomicReference<State>(State.Created)

  /**
   * Constructs a CustomVideoSourceSurface with a [Surface] texture of the specified size.
   * The size can be changed using [setSize].
   */
  init {
    this.width = width
    this.height = height
  }

  /**
   * Creates the texture helper and [Surface], forwarding every captured frame to [observer].
   * Not expected to be accessed by clients application.
   *
   * @see addCustomVideoTrack
   */
  override fun internalInit(trackId: UUID, observer: CapturerObserver) {
    // The track id names the texture helper, and it shares the shared EGL context.
    val textureHelper =
      SurfaceTextureHelper.create(trackId.toString(), EglUtils.eglBase.eglBaseContext)

    // The size is applied before the Surface is published through state, so a client never gets a
    // surface with a different texture size.
    textureHelper.setTextureSize(width, height)
    textureHelper.startListening { observer.onFrameCaptured(it) }

    state.set(State.Active(Surface(textureHelper.surfaceTexture)))
    this.textureHelper = textureHelper
  }

  /**
   * Internal capturer dispose (i.e. releases native objects).
   * Not expected to be accessed by clients application.
   */
  override fun internalRelease() {
    // getAndSet lets only one caller see Active, so the surface and helper are released at most
    // once even if release runs twice.
    val old = state.getAndSet(State.Released)
    if (old is State.Active) {
      old.surface.release()
      this.textureHelper?.dispose()
      this.textureHelper = null
    }
  }

  /**
   * Changes the [width] and [height] of the [Surface] texture.
   */
  fun setSize(width: Int, height: Int) {
    // Stored so that a later internalInit uses the new size; an already active helper is resized
    // at once.
    this.width = width
    this.height = height
    textureHelper?.setTextureSize(width, height)
  }

  /**
   * Returns a [Surface] which can be used to render into the custom video track.
   */
  public fun getSurface(): Surface {
    return when (val s = state.get()) {
      is State.Created ->
        throw RuntimeException("Video source must be registered using addCustomVideoTrack()")
      is State.Active -> s.surface
      is State.Released -> throw RuntimeException("This track has already been released")
    }
  }

  /** Null-safe version of [getSurface] */
  public fun getSurfaceOrNull(): Surface? {
    return when (val s = state.get()) {
      is State.Created -> null
      is State.Active -> s.surface
      is State.Released -> null
    }
  }

  /**
   * Sealed, so the when blocks below cover every state without an else branch.
   */
  sealed interface State {
    object Created : State

    class Active(val surface: Surface) : State

    object Released : State
  }
}
