package co.torvavel.exception

/**
 * Thrown by serializers of values that are only ever read.
 */
class UnsupportedSerializeException : UnsupportedOperationException("This value can't be serialized")
