package co.torvavel.model

/**
 * Receives the result of a request once the call core has completed it.
 */
fun interface RequestListener {
    fun onRequestResult(result: RequestResult)
}
