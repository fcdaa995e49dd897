package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Update that enables a setting; serialized as an empty object.
 */
@Serializable
internal class Enable<T> : Update<T>, StateBoolean {
    companion object {
        /**
         * Enable holds no fields, so one shared instance can stand for any T.
         */
        internal val INSTANCE = Enable<Any>()
    }
}
