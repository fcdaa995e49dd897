/*
 * Serializable enum naming three admin permission areas: participants, streaming, transcription.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
public enum class CanAdminPermission {
    participants,
    streaming,
    transcription,
}
