// Stand-in for the Banuba SDK (see BanubaSdkManager).
package com.banuba.sdk.effect_player

enum class CameraOrientation { DEG_0, DEG_90, DEG_180, DEG_270 }
