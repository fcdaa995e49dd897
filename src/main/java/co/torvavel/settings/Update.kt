package co.torvavel.settings

import co.torvavel.util.UpdateSerializer
import kotlinx.serialization.Serializable

/**
 * An update to just certain fields of the [T] data class.
 */
@Serializable(with = UpdateSerializer::class)
interface Update<out T>
