// Stand-in for the Banuba SDK (see BanubaSdkManager).
package com.banuba.sdk.input

import com.banuba.sdk.types.FrameData

class StreamInput {
    fun push(frame: FrameData, timestampNs: Long) {}
}
