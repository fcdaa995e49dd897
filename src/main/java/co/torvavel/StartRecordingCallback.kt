/*
 * Resumes the held Continuation with a RequestResultWithData carrying the recording's StreamId,
 * turning the listener callback into a coroutine result; resume once per instance.
 */
package co.torvavel

import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResultWithData
import co.torvavel.model.streaming.StreamId
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class StartRecordingCallback(private val continuation: Continuation<RequestResultWithData<StreamId>>)
    : RequestListenerWithData<StreamId> {
    override fun onRequestResult(result: RequestResultWithData<StreamId>) {
        continuation.resume(result)
    }
}
