/*
 * Adapts a request listener to a coroutine: onRequestResult resumes the stored Continuation with
 * the result, so it must fire once.
 */
package co.torvavel

import co.torvavel.model.RequestListener
import co.torvavel.model.RequestResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class UpdateRemoteParticipantsCallback(private val continuation: Continuation<RequestResult>)
    : RequestListener {
    override fun onRequestResult(result: RequestResult) {
        continuation.resume(result)
    }
}
