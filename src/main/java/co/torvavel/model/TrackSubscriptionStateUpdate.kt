/*
 * Holds optional subscription states for camera, microphone, screen video and screen audio tracks;
 * any field not given defaults to null.
 */
package co.torvavel.model

import co.torvavel.settings.subscription.SubscriptionState

data class TrackSubscriptionStateUpdate(
    val camera: SubscriptionState? = null,
    val microphone: SubscriptionState? = null,
    val screenVideo: SubscriptionState? = null,
    val screenAudio: SubscriptionState? = null,
) {
    companion object {
        /**
         * Callable statically from Java; puts the given state, null included, in all four fields.
         */
        @JvmStatic
        fun withAll(state: SubscriptionState?): TrackSubscriptionStateUpdate {
            return TrackSubscriptionStateUpdate(state, state, state, state)
        }
    }
}
