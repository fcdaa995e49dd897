/*
 * Outcome of a request that carries either an error or a success value, built through the
 * companion factory functions.
 */
package co.torvavel.model

import co.torvavel.exception.OperationFailedException

data class RequestResultWithData<E>(
    val error: RequestError? = null,
    val success: E? = null
) {
    val isError: Boolean
        get() = error != null

    /**
     * Returns the success value when present, otherwise throws OperationFailedException with the
     * error's message.
     */
    val resultOrThrow: E
        get() = success ?: throw OperationFailedException(error!!.msg)

    companion object {
        internal fun <E> forError(error: RequestError) = RequestResultWithData<E>(error = error)
        internal fun <E> forSuccess(success: E) = RequestResultWithData(success = success)
    }
}
