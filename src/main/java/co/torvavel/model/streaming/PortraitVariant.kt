/*
 * Lists the two portrait layouts, serialized by their lowercase constant names.
 */
package co.torvavel.model.streaming

import kotlinx.serialization.Serializable

@Serializable
enum class PortraitVariant {
    vertical,
    inset,
}
