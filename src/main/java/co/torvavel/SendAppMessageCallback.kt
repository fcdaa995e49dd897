/*
 * onRequestResult resumes the stored Continuation with the RequestResult, ending the caller's
 * suspension; a second result would resume it twice.
 */
package co.torvavel

import co.torvavel.model.RequestListener
import co.torvavel.model.RequestResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SendAppMessageCallback(private val continuation: Continuation<RequestResult>)
    : RequestListener {
    override fun onRequestResult(result: RequestResult) {
        continuation.resume(result)
    }
}
