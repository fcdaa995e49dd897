package co.torvavel.exception

/**
 * Thrown when a [co.torvavel.CallClient] method is called off the thread of its handler.
 */
class InvalidThreadException : RuntimeException("CallClient methods must be called on the thread of its handler")
