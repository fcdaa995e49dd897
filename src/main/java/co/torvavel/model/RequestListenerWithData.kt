package co.torvavel.model

/**
 * Receives the result of a request that carries data once the call core has completed it.
 */
fun interface RequestListenerWithData<T> {
    fun onRequestResult(result: RequestResultWithData<T>)
}
