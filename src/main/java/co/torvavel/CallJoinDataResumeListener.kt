/*
 * Lets a coroutine await a result carrying CallJoinData: the RequestResultWithData passed to this
 * listener resumes the stored continuation unchanged.
 */
package co.torvavel

import co.torvavel.model.CallJoinData
import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResultWithData
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CallJoinDataResumeListener(private val continuation: Continuation<RequestResultWithData<CallJoinData>>)
    : RequestListenerWithData<CallJoinData> {
    override fun onRequestResult(result: RequestResultWithData<CallJoinData>) {
        continuation.resume(result)
    }
}
