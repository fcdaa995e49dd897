/*
 * Serializable endpoint types, written using the lowercase constant names hls and rtmp.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
enum class StreamingEndpointType {
    hls, rtmp
}
