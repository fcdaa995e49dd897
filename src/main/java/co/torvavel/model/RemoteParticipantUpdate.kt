/*
 * Serializable update carrying optional permissions and input changes; Builder chains setters,
 * each returning itself, then build() assembles the instance.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
data class RemoteParticipantUpdate(
    val permissions: ParticipantPermissionsUpdate? = null,
    val inputsEnabled: RemoteInputsEnabledUpdate? = null,
) {
    class Builder {
        private var permissions: ParticipantPermissionsUpdate? = null
        private var inputsEnabled: RemoteInputsEnabledUpdate? = null

        fun withPermissions(value: ParticipantPermissionsUpdate): Builder {
            permissions = value
            return this
        }

        fun withInputsEnabled(value: RemoteInputsEnabledUpdate) =
            apply { inputsEnabled = value }

        /**
         * Parts never set stay null, matching the constructor defaults.
         */
        fun build() = RemoteParticipantUpdate(permissions, inputsEnabled)
    }
}
