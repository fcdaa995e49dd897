// Stand-in for the Banuba SDK, a licensed SDK that can't be had here: the members that the video
// processor calls, doing nothing. The video processor stays behind its plugin check.
package com.banuba.sdk.manager

object BanubaSdkManager {
    @JvmStatic
    fun initialize(context: android.content.Context, clientToken: String) {}
}
