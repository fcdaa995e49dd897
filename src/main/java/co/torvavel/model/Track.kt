/*
 * Serializable data holder wrapping a single required string, ptr, with no default.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class Track(val ptr: String)
