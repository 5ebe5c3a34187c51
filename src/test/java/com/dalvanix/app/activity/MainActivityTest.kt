/*
 * Tests the tabbed main screen: which tabs need a login, the cart badge count and the double back
 * press that exits. Data arrives asynchronously, so the tests wait on fragment visibility or view
 * text rather than reading it at once.
 */
package com.dalvanix.app.activity

import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.fragment.FifthFragment
import com.dalvanix.app.fragment.SecondFragment
import com.dalvanix.app.http.HttpApi
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {
    /**
     * True when a fragment of the given class is attached and visible, which is how the tests tell
     * which tab is showing.
     */
    private fun shown(a: MainActivity, cls: Class<*>) = a.supportFragmentManager.fragments.any { cls.isInstance(it) && it.isVisible }

    @Test
    fun cartAndMeTabsNeedLogin() {
        val a = open(MainActivity::class.java)
        a.findViewById<View>(R.id.rb_02).performClick()
        idleUntil("categories tab") { shown(a, SecondFragment::class.java) }
        // While logged out, the me tab starts LoginActivity instead of switching, and the
        // categories tab chosen before stays checked and shown.
        a.findViewById<View>(R.id.rb_05).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.findViewById<RadioButton>(R.id.rb_02).isChecked)
        assertTrue(shown(a, SecondFragment::class.java))
        // The login happens after the screen is open, so the next click must pick up the new login
        // state.
        loginAs()
        a.findViewById<View>(R.id.rb_05).performClick()
        idleUntil("me tab") { shown(a, FifthFragment::class.java) }
    }

    @Test
    fun badgeCountsCartLinesAndRefreshes() {
        val id = loginAs()
        post("shoppingCart/save", "regUserId" to id, "goodsId" to "g1", "commboId" to "g1k1", "goodsNumber" to 1)
        val a = open(MainActivity::class.java)
        val badge = a.findViewById<TextView>(R.id.text_count)
        idleUntil("badge 1") { badge.text == "1" }
        // This adds a second cart line with different goods. The badge counts lines, and it is
        // expected to reach 2 once the refresh event below is posted.
        post("shoppingCart/save", "regUserId" to id, "goodsId" to "g3", "commboId" to "g3k1", "goodsNumber" to 1)
        EventBus.getDefault().post(MessageEvent(HttpApi.REFRESH_SHOPCART))
        idleUntil("badge 2") { badge.text == "2" }
    }

    @Test
    fun backTwiceExits() {
        val a = open(MainActivity::class.java)
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // No time passes between the two presses, so the second one counts as the repeat press
        // that finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(a.isFinishing)
    }
}
