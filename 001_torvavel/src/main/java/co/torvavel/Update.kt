package co.torvavel

import kotlinx.serialization.Serializable

/**
 * An update to just certain fields of the [T] data class.
 */
@Serializable(with = UpdateSerializer::class)
sealed interface Update<out T>
