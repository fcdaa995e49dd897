package co.torvavel

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import co.torvavel.model.CallJoinData
import co.torvavel.model.CallState
import co.torvavel.model.RequestResultWithData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CallTest {
    @Test
    fun joinGivesTheRoomAndJoinedState() {
        val client = CallClient(RuntimeEnvironment.getApplication())
        var result: RequestResultWithData<CallJoinData>? = null
        client.join("https://example.test/room-a", listener = { result = it })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("room-a", result!!.success!!.callConfig.roomName)
        assertEquals(CallState.joined, client.callState())
        client.release()
    }
}
