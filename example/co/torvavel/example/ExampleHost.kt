package co.torvavel.example

import android.content.Intent
import android.os.Looper
import java.io.PrintStream
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The host of the example: Robolectric plays the device. It starts the activity with the URL of
 * the system property example.url, shows the activity's log as it comes, runs the main looper
 * until the call is left, and destroys the activity. It checks nothing.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        ShadowLog.stream = object : PrintStream(System.out, true) {
            override fun println(line: String?) {
                if (line?.contains("/${ExampleActivity.TAG}:") == true) super.println(line)
            }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
        System.getProperty("example.url")?.takeIf { it.isNotEmpty() }?.let { intent.putExtra(ExampleActivity.EXTRA_URL, it) }
        val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup()
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        activity.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }
}
