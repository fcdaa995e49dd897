/*
 * Holds optional settings for starting a transcription, serialized with kotlinx.serialization,
 * plus a fluent Builder that assembles them. Every field defaults to null, so a caller sets only
 * what it needs; Builder setters may be called in any order, a later call replacing an earlier
 * one.
 */
package co.torvavel.model.transcription

import co.torvavel.model.DailyJsonElement
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only profanityFilter has an explicit serial name, profanity_filter; the other properties use
 * their Kotlin names as keys.
 */
@Serializable
public data class StartTranscriptionProperties(
    val language: String? = null,
    @Deprecated("This field is deprecated, use model instead.")
    val tier: String? = null,
    val model: String? = null,
    @SerialName("profanity_filter")
    val profanityFilter: Boolean? = null,
    val redact: List<String>? = null,
    val punctuate: Boolean? = null,
    val endpointing: TranscriptionEndpointingSetting? = null,
    val includeRawResponse: Boolean? = null,
    val extra: Map<String, DailyJsonElement?>? = null,
) {
    public class Builder {
        private var language: String? = null
        private var tier: String? = null
        private var model: String? = null
        private var profanityFilter: Boolean? = null
        private var redact: List<String>? = null
        private var punctuate: Boolean? = null
        private var endpointing: TranscriptionEndpointingSetting? = null
        private var includeRawResponse: Boolean? = null
        /**
         * Stays null until the first addExtra call, so a builder with no extras yields extra =
         * null rather than an empty map.
         */
        private var extra: MutableMap<String, DailyJsonElement?>? = null

        fun withLanguage(value: String): Builder {
            language = value
            return this
        }

        fun withTier(value: String): Builder {
            tier = value
            return this
        }

        fun withModel(value: String): Builder {
            model = value
            return this
        }

        fun withProfanityFilter(value: Boolean): Builder {
            profanityFilter = value
            return this
        }

        fun withRedact(value: List<String>): Builder {
            redact = value
            return this
        }

        fun withPunctuate(value: Boolean): Builder {
            punctuate = value
            return this
        }

        fun withEndpointing(value: TranscriptionEndpointingSetting): Builder {
            endpointing = value
            return this
        }

        fun withIncludeRawResponse(value: Boolean): Builder {
            includeRawResponse = value
            return this
        }

        /**
         * Creates the map lazily and stores it in extra; adding the same key twice keeps only the
         * last value, and a null value is kept as an entry.
         */
        fun addExtra(key: String, value: DailyJsonElement?): Builder {
            (extra ?: mutableMapOf<String, DailyJsonElement?>().also { extra = it })[key] = value
            return this
        }

        /**
         * The suppression is needed because the deprecated tier is still passed through; extra is
         * copied with toMap, so later addExtra calls on this builder don't alter an already built
         * instance.
         */
        @Suppress("DEPRECATION")
        fun build(): StartTranscriptionProperties = StartTranscriptionProperties(
            language = language,
            tier = tier,
            model = model,
            profanityFilter = profanityFilter,
            redact = redact,
            punctuate = punctuate,
            endpointing = endpointing,
            includeRawResponse = includeRawResponse,
            extra = extra?.toMap()
        )
    }
}
