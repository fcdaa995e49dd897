// Stand-in for the Banuba SDK (see BanubaSdkManager).
package com.banuba.sdk.player

class Player : AutoCloseable {
    class Effect {
        fun evalJs(script: String, callback: ((String) -> Unit)?) {}
    }

    fun use(part: Any) {}

    fun loadAsync(effect: String): Effect? = Effect()

    fun play() {}

    fun pause() {}

    override fun close() {}
}
