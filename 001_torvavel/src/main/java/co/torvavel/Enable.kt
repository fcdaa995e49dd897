package co.torvavel

import kotlinx.serialization.Serializable

/**
 * Has no properties, so only its type carries meaning as an Update.
 */
@Serializable
class Enable<T : Any> : Update<T>, StateBoolean
