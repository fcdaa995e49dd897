package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Update that resets a setting to its defaults; serialized as an empty object.
 */
@Serializable
internal class FromDefaults<T> : Update<T>
