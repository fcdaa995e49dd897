package co.torvavel.util

import co.torvavel.webrtc.EglBase

/**
 * The one EGL context that every capturer, renderer and codec factory of the SDK shares.
 */
internal object EglUtils {
    val eglBase: EglBase by lazy { EglBase.create() }
}
