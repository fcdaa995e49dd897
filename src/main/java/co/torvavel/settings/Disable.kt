package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * An update that carries no value; also serves as the disabled [StateBoolean].
 */
@Serializable
internal class Disable<T> : Update<T>, StateBoolean {
    // SAFETY: The Disable object is morally immutable.
    companion object {
        /**
         * The class holds no fields, so one instance can be shared.
         */
        internal val INSTANCE = Disable<Any>()
    }
}
