package co.torvavel

import kotlinx.serialization.Serializable

/**
 * Use the defaults for this value
 */
@Serializable
class FromDefaults<T> : Update<T>
