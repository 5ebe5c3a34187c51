/*
 * Checks the splash ad screen: its countdown ends by opening MainActivity, the skip label opens it
 * at once, and tapping the loaded picture opens WebActivity with the ad's link.
 */
package com.dalvanix.app.activity

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ADActivityTest : AppTest() {
    /**
     * Class name of the activity the screen started last, or null when it started none.
     */
    private fun nextName(a: ADActivity) = shadowOf(a).nextStartedActivity.component?.className

    @Test
    fun countsDownThenOpensMain() {
        val a = open(ADActivity::class.java)
        val label = a.findViewById<TextView>(R.id.text_into)
        // Waiting for the last countdown label first shows the label counted down before the
        // screen left.
        idleUntil("countdown") { label.text == "跳过广告1" }
        idleUntil("main screen") { a.isFinishing }
        assertEquals(MainActivity::class.java.name, nextName(a))
    }

    @Test
    fun skipOpensMainAtOnce() {
        val a = open(ADActivity::class.java)
        a.findViewById<View>(R.id.text_into).performClick()
        assertEquals(MainActivity::class.java.name, nextName(a))
        assertTrue(a.isFinishing)
    }

    @Test
    fun adPictureOpensItsLink() {
        val a = open(ADActivity::class.java)
        val image = a.findViewById<ImageView>(R.id.imageView)
        // The clock stands still here, so the 3 s countdown cannot leave the screen first.
        for (i in 0 until 500) {
            // idle() runs only what is already due. Up to 500 rounds of 10 ms real sleep give the
            // picture about 5 s to load.
            shadowOf(Looper.getMainLooper()).idle()
            if (image.drawable != null) break
            Thread.sleep(10)
        }
        image.performClick()
        val web = shadowOf(a).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component?.className)
        assertEquals("https://www.example.com/", web.getStringExtra("url"))
        assertEquals(2, web.getIntExtra("flag", 0))
    }
}
