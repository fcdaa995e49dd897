// Stand-in for the Banuba SDK (see BanubaSdkManager).
package com.banuba.sdk.frame

import java.nio.ByteBuffer

enum class FramePixelBufferFormat { I420_BT601_FULL }

class FramePixelBuffer(val width: Int, val height: Int, private val planes: List<ByteBuffer>, private val strides: List<Int>) {
    fun getPlane(index: Int): ByteBuffer = planes[index]

    fun getBytesPerRowOfPlane(index: Int): Int = strides[index]
}
