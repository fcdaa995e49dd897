/*
 * Matches asynchronous request results to their listeners by a numbered request id. Each
 * makeRequest takes the next id from an atomic counter, stores a wrapper under that id when a
 * listener is given, and then runs the action with the id. onCallbackReceived removes the wrapper
 * before invoking it, so each listener runs at most once, and a result for an unknown or already
 * handled id is ignored.
 */
package co.torvavel.util

import co.torvavel.model.RequestId
import co.torvavel.model.RequestListener
import co.torvavel.model.RequestListenerWithData
import co.torvavel.model.RequestResult
import co.torvavel.model.RequestResultWithData
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

class CallClientRequestGenericCallbackWithDataManager {
    /**
     * Decoding skips keys that the target serializer does not declare, instead of failing on them.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    /**
     * incrementAndGet adds before returning, so the first id issued is 1.
     */
    private val requestIdCounter = AtomicLong(0)
    private val callbacks =
        HashMap<RequestId, ((RequestResultWithData<JsonElement>) -> Unit)>()

    fun <T> makeRequest(
        callback: RequestListenerWithData<T>?,
        genericClass: KSerializer<T>,
        action: ((RequestId) -> Unit)
    ) {
        val requestId = RequestId(requestIdCounter.incrementAndGet())
        if (callback != null) {
            // The wrapper is stored before action runs, so a result that arrives during action
            // still finds it. A payload that does not fit genericClass throws from the decode
            // inside onCallbackReceived.
            callbacks[requestId] = {
                val data =
                        if (it.success != null)
                            json.decodeFromJsonElement(genericClass, it.success!!)
                        else
                            null
                callback.onRequestResult(RequestResultWithData(it.error, data))
            }
        }
        action(requestId)
    }

    fun makeRequest(
        callback: RequestListener?,
        action: ((RequestId) -> Unit)
    ) {
        val requestId = RequestId(requestIdCounter.incrementAndGet())
        if (callback != null) {
            // The untyped variant ignores any success payload and passes only the error to the
            // listener.
            callbacks[requestId] = { callback.onRequestResult(RequestResult(it.error)) }
        }
        action(requestId)
    }

    fun onCallbackReceived(requestId: RequestId, requestResult: RequestResultWithData<JsonElement>) {
        callbacks.remove(requestId)?.invoke(requestResult)
    }
}
