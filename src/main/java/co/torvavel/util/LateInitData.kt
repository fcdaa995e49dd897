/*
 * Stores a value that may be set from any thread and queues callbacks until a non-null value
 * arrives; whenDataAvailable runs its action at once on the caller's thread when a value is
 * already present.
 */
package co.torvavel.util

/**
 * Like `lateinit var`, but thread-safe.
 */
internal class LateInitData<E : Any> {

    private var value: E? = null
    private val pendingActions = arrayListOf<(E) -> Unit>()

    fun set(newData: E?) {
        val actions = synchronized(this) {
            value = newData
            val actionsCopy = ArrayList(pendingActions)
            pendingActions.clear()
            actionsCopy
        }

        if (newData != null) {
            // These run outside the lock, on the thread calling set.
            actions.forEach { it(newData) }
        }
    }

    fun whenDataAvailable(action: (E) -> Unit) {
        synchronized(this) {
            if (value == null) {
                pendingActions.add(action)
                null
            } else {
                value
            }
        }?.let(action)
    }
}
