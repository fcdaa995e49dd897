/*
 * Models a composition parameter that holds a string, number or boolean, each wrapped in an inline
 * class and decoded by CompositionParamValueSerializer.
 */
package co.torvavel.model.streaming

import kotlinx.serialization.Serializable

@Serializable(CompositionParamValueSerializer::class)
sealed interface CompositionParamValue {
    @Serializable
    @JvmInline
    value class String(val value: kotlin.String) : CompositionParamValue

    @Serializable
    @JvmInline
    value class Number(val value: Double) : CompositionParamValue

    @Serializable
    @JvmInline
    value class Boolean(val value: kotlin.Boolean) : CompositionParamValue
}
