/*
 * Resumes the suspended caller with the RequestResult this listener receives, passing errors and
 * successes through alike.
 */
package co.torvavel

import co.torvavel.model.RequestListener
import co.torvavel.model.RequestResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class StopLiveStreamCallback(private val continuation: Continuation<RequestResult>)
    : RequestListener {
    override fun onRequestResult(result: RequestResult) {
        continuation.resume(result)
    }
}
