package co.torvavel.util

import kotlinx.serialization.json.JsonElement

/**
 * A value that writes its own JSON form; [UpdateSerializer] writes it through [toJson].
 */
interface CustomJsonSerialize {
    fun toJson(): JsonElement
}
