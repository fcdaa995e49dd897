package co.torvavel

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

/**
 * Use the defaults for this value
 */
@Serializable
class FromDefaults<T> : Update<T>
