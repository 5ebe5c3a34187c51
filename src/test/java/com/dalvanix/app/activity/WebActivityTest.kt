/*
 * Checks the web screen, which is opened with a url and a flag extra. With flag 2 it loads the
 * url, copies the page title into the header, and starts MainActivity and finishes on the back
 * icon or the back key. With flag 1 it survives being covered and shown again. Robolectric's
 * WebView shadow records the loaded url, the chrome client, and the destroy and resume calls that
 * the assertions read.
 */
package com.dalvanix.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WebActivityTest : AppTest() {
    @Test
    fun showsAdPageAndReturnsToMain() {
        val a = open(WebActivity::class.java, Bundle().apply { putString("url", "https://www.example.com/"); putInt("flag", 2) })
        val web = a.findViewById<WebView>(R.id.webView)
        assertEquals("https://www.example.com/", shadowOf(web).lastLoadedUrl)
        shadowOf(web).webChromeClient.onReceivedTitle(web, "示例页")
        assertEquals("示例页", a.findViewById<TextView>(R.id.tv_center).text.toString())
        // A key other than back is not consumed and must leave the page open.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        assertFalse(a.isFinishing)
        a.findViewById<View>(R.id.iv_left).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun backKeyOnAdPageClosesItForMain() {
        val a = open(WebActivity::class.java, Bundle().apply { putString("url", "https://www.example.com/"); putInt("flag", 2) })
        // Returning true means the activity handled the back key itself, starting MainActivity
        // instead of only closing.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun pageLivesOnAfterTheScreenWasCovered() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .putExtra("url", "https://www.example.com/").putExtra("flag", 1)
        val c = Robolectric.buildActivity(WebActivity::class.java, intent).setup()
        // Runs the full cover-and-return lifecycle. When the activity comes back, its WebView must
        // be resumed, not destroyed.
        c.pause().stop().restart().start().resume()
        val web = c.get().findViewById<WebView>(R.id.webView)
        assertFalse(shadowOf(web).wasDestroyCalled())
        assertTrue(shadowOf(web).wasOnResumeCalled())
    }
}
