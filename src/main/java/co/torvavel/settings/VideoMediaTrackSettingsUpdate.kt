/*
 * Describes a partial change to video track settings as a serializable value in which each
 * property is either null, leaving that setting untouched, or an update for it. The Builder
 * collects choices through chained with-calls, and build() copies them into a new instance. Calls
 * may come in any order, and a later call for the same property replaces the earlier one. The
 * class is itself an Update of its own type.
 */
package co.torvavel.settings

import kotlinx.serialization.Serializable

@Serializable
data class VideoMediaTrackSettingsUpdate(
    val deviceId: Update<Device>? = null,
    val width: Update<Width>? = null,
    val height: Update<Height>? = null,
    val frameRate: Update<FrameRate>? = null,
    val facingMode: Update<FacingModeUpdate>? = null,
    val torch: Update<Torch>? = null,
    val zoom: Update<ZoomRatio>? = null,
    val processor: Update<VideoProcessor>? = null
) : Update<VideoMediaTrackSettingsUpdate> {

    /**
     * Each setter returns this same builder via apply, so calls chain. build() can be called again
     * later and yields a new instance from the fields as they are then.
     */
    class Builder {
        private var deviceId: Update<Device>? = null
        private var width: Update<Width>? = null
        private var height: Update<Height>? = null
        private var frameRate: Update<FrameRate>? = null
        private var facingMode: Update<FacingModeUpdate>? = null
        /**
         * These last three fields hold concrete values rather than Update wrappers, and build()
         * passes them straight into the Update-typed constructor parameters.
         */
        private var torch: Torch? = null
        private var zoom: ZoomRatio? = null
        private var processor: VideoProcessor? = null

        fun build(): VideoMediaTrackSettingsUpdate =
            VideoMediaTrackSettingsUpdate(
                deviceId,
                width,
                height,
                frameRate,
                facingMode,
                torch,
                zoom,
                processor
            )

        fun withDeviceId(value: Update<Device>) = apply { deviceId = value }
        fun withWidth(value: Update<Width>) = apply { width = value }
        fun withHeight(value: Update<Height>) = apply { height = value }
        fun withFrameRate(value: Update<FrameRate>) = apply { frameRate = value }
        fun withFacingMode(value: Update<FacingModeUpdate>) = apply { facingMode = value }
        /**
         * Unlike the first five setters, torch and zoom take plain values and wrap them, so
         * withZoom(2.0) stores ZoomRatio(2.0).
         */
        fun withTorch(value: Boolean) = apply { torch = Torch(value) }
        fun withZoom(value: Double) = apply { zoom = ZoomRatio(value) }
        fun withProcessor(value: VideoProcessor) = apply { processor = value }
    }
}
