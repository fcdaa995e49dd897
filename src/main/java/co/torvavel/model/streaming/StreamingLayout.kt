/*
 * Models the streaming layout presets as a sealed hierarchy that kotlinx.serialization writes as
 * JSON, with a "preset" field holding each variant's serial name, e.g. {"preset":"audio-only"}.
 * Data-class variants add their own fields beside it.
 */
package co.torvavel.model.streaming

import co.torvavel.model.ParticipantId
import co.torvavel.util.PeerIdSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@Serializable
@JsonClassDiscriminator(discriminator = "preset")
sealed class StreamingLayout {
    @Serializable
    @SerialName("default")
    data class Default(val maxCamStreams: Int? = null) : StreamingLayout()

    @Serializable
    @SerialName("audio-only")
    object AudioOnly : StreamingLayout()

    @Serializable
    @SerialName("single-participant")
    data class SingleParticipant(@SerialName("sessionId") @Serializable(with = PeerIdSerializer::class) val participant: ParticipantId) : StreamingLayout()

    @Serializable
    @SerialName("active-participant")
    object ActiveParticipant : StreamingLayout()

    @Serializable
    @SerialName("portrait")
    data class Portrait(val variant: PortraitVariant? = null, val maxCamStreams: Int? = null) : StreamingLayout()

    @Serializable
    @SerialName("custom")
    data class Custom(
        val compositionId: String,
        val compositionParams: Map<String, CompositionParamValue>? = null,
        val sessionAssets: Map<String, String>? = null
    ) : StreamingLayout()
}
