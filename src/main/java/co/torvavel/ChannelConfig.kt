/*
 * Serializable enum of the two audio channel layouts, mono and stereo.
 */
package co.torvavel

import kotlinx.serialization.Serializable

/**
 * Audio channel config.
 */
@Serializable
public enum class ChannelConfig {
    mono,
    stereo,
}
