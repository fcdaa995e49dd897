package co.torvavel.exception

/**
 * Thrown by the suspend calls of [co.torvavel.CallClientCoroutineWrapper] when a request fails.
 */
class OperationFailedException(message: String) : Exception(message)
