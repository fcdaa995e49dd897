/*
 * Bridges a callback request to a suspended coroutine: the received RequestResult resumes the held
 * Continuation, which takes one result only.
 */
package co.torvavel

import co.torvavel.model.RequestListener
import co.torvavel.model.RequestResult
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class SetAudioDeviceCallback(private val continuation: Continuation<RequestResult>)
    : RequestListener {
    override fun onRequestResult(result: RequestResult) {
        continuation.resume(result)
    }
}
