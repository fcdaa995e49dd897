// Stand-in for the Banuba SDK (see BanubaSdkManager).
package com.banuba.sdk.types

import android.util.Size
import com.banuba.sdk.effect_player.CameraOrientation
import java.nio.ByteBuffer

class FullImageData(
    val size: Size,
    val dataY: ByteBuffer, val dataU: ByteBuffer, val dataV: ByteBuffer,
    val strideY: Int, val strideU: Int, val strideV: Int,
    val pixelStrideY: Int, val pixelStrideU: Int, val pixelStrideV: Int,
    val orientation: Orientation,
) {
    class Orientation(val orientation: CameraOrientation, val isMirrored: Boolean, val faceOrientation: Int)
}

class FrameData private constructor() {
    val images = ArrayList<FullImageData>()

    fun addFullImg(image: FullImageData) {
        images.add(image)
    }

    companion object {
        @JvmStatic
        fun create() = FrameData()
    }
}
