/*
 * Sealed base for custom video sources: each gets a track ID and frame observer at init, then is
 * released.
 */
package co.torvavel.model.customtrack

import co.torvavel.webrtc.CapturerObserver
import java.util.UUID

sealed class CustomVideoSource {
  internal abstract fun internalInit(trackId: UUID, observer: CapturerObserver)

  internal abstract fun internalRelease()
}
