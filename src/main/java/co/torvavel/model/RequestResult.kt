/*
 * Outcome of a request with no payload, where a null error means success.
 */
package co.torvavel.model

data class RequestResult(
    val error: RequestError?
) {
    val isError: Boolean
        get() = error != null

    /**
     * The success supplier runs only when error is null; otherwise the error is carried over
     * unchanged.
     */
    internal fun <E> mapSuccess(success: () -> E): RequestResultWithData<E> =
        if (error != null) {
            RequestResultWithData.forError(error)
        } else {
            RequestResultWithData.forSuccess(success())
        }
}
