/*
 * A sealed tree of JSON values (string, number, boolean, array, object, null) that
 * kotlinx.serialization can read and write. Decoding starts at DailyJsonElementSerializer, which
 * picks a variant from the JSON content, and arrays and objects recurse through it for their
 * children.
 */
package co.torvavel.model

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

/**
 * The content-based selector has to sit on the interface, so that a bare DailyJsonElement field in
 * a larger model is decoded by looking at the JSON itself.
 */
@Serializable(with = DailyJsonElementSerializer::class)
sealed interface DailyJsonElement {
    @JvmInline
    @Serializable
    value class String(val value: kotlin.String): DailyJsonElement

    @JvmInline
    @Serializable
    value class Number(val value: Double): DailyJsonElement

    @JvmInline
    @Serializable
    value class Boolean(val value: kotlin.Boolean): DailyJsonElement

    @JvmInline
    @Serializable(with = DailyJsonElementArraySerializer::class)
    value class Array(val value: List<DailyJsonElement>): DailyJsonElement

    @JvmInline
    @Serializable(with = DailyJsonElementObjectSerializer::class)
    value class Object(val value: kotlin.collections.Map<kotlin.String, DailyJsonElement>): DailyJsonElement

    @Serializable(with = DailyJsonElementNullSerializer::class)
    object Null: DailyJsonElement
}
