/*
 * Bridges a callback request to a suspended coroutine by resuming the held Continuation with the
 * RequestResult; each instance takes one result.
 */
package co.torvavel

import co.torvavel.model.RequestListener
import co.torvavel.model.RequestResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class StartRemoteParticipantsAudioLevelObserverCallback(private val continuation: Continuation<RequestResult>)
    : RequestListener {
    override fun onRequestResult(result: RequestResult) {
        continuation.resume(result)
    }
}
