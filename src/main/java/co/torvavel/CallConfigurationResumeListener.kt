/*
 * Resumes a suspended caller with the RequestResultWithData it receives, so the coroutine gets
 * either the error or the CallConfiguration directly.
 */
package co.torvavel

import co.torvavel.model.CallConfiguration
import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResultWithData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CallConfigurationResumeListener(private val continuation: Continuation<RequestResultWithData<CallConfiguration>>)
    : RequestListenerWithData<CallConfiguration> {
    override fun onRequestResult(result: RequestResultWithData<CallConfiguration>) {
        continuation.resume(result)
    }
}
