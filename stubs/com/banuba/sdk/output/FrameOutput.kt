// Stand-in for the Banuba SDK (see BanubaSdkManager).
package com.banuba.sdk.output

import com.banuba.sdk.frame.FramePixelBuffer
import com.banuba.sdk.frame.FramePixelBufferFormat

interface IOutput

/**
 * Never calls the callback, unlike the SDK, which passes it each rendered frame.
 */
class FrameOutput(private val callback: (IOutput, FramePixelBuffer) -> Unit) : IOutput, AutoCloseable {
    var format: FramePixelBufferFormat = FramePixelBufferFormat.I420_BT601_FULL

    override fun close() {}
}
