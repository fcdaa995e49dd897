package co.torvavel.util

/**
 * Holds a value of type [E] in a thread-safe way. See [lock].
 */
internal class LockedData<E>(private val data: E) {

    /**
     * Calls the specified function [action] with `data` as its argument, using a lock,
     * and returns its result.
     */
    fun <R> lock(action: (E) -> R): R {
        // The lock is this instance. Only access made inside action is serialised.
        return synchronized(this) {
            action(data)
        }
    }

    /**
     * Like [lock], with `data` as the receiver of [action].
     */
    fun <R> sync(action: E.() -> R): R = lock(action)
}
