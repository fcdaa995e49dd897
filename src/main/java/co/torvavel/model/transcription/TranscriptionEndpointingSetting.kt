/*
 * Represents endpointing as either an on/off flag or a silence period in milliseconds; its custom
 * serializer picks the variant from the raw JSON value.
 */
package co.torvavel.model.transcription

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

/**
 * Endpointing configuration for transcription.
 */
@Serializable(with = TranscriptionEndpointingSettingSerializer::class)
sealed interface TranscriptionEndpointingSetting {
    @Serializable
    @JvmInline
    value class Enabled(val isEnabled: Boolean) : TranscriptionEndpointingSetting

    @Serializable
    @JvmInline
    value class EnabledWithCustomSilencePeriodMs(val silencePeriodMs: Int) : TranscriptionEndpointingSetting
}
