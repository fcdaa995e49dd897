package co.torvavel.util

import android.os.Handler
import android.os.Looper

internal object MainThreadUtil {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs [action] at once on the main thread, else posts it there.
     */
    fun postOrRun(action: () -> Unit) {
        if (Looper.myLooper() === Looper.getMainLooper()) action() else mainHandler.post(action)
    }
}
