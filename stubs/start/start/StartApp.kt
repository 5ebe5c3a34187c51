// Starts the app in its host here, Robolectric: the stand-in shop server on 127.0.0.1, then App and the manifest's
// launcher activity; it goes through each screen as a new user would and prints the screen and the texts it shows.
package start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer
import java.net.URI
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        ShopServer.start(URI(System.getProperty("dalvanix.host")).port)
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        println("App: ${app.javaClass.name}")
        while (intent != null) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            intent = null
            for (i in 0 until 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(20)
                intent = shadowOf(activity).nextStartedActivity
                if (intent != null || (activity.javaClass.simpleName == "MainActivity" && i == 50)) break
                val pager = activity.findViewById<ViewPager?>(com.dalvanix.app.R.id.viewPager)
                if (activity.javaClass.simpleName == "GuideActivity" && pager != null) {
                    pager.currentItem = pager.adapter!!.count - 1
                    activity.findViewById<View>(com.dalvanix.app.R.id.btn_into).performClick()
                }
            }
            println("\n== ${activity.javaClass.simpleName}")
            println(texts(activity.window.decorView).joinToString(" | "))
        }
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}
