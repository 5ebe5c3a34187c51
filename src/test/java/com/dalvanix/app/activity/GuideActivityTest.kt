/*
 * Checks that the guide's enter button stays hidden on page index 2 and is shown on index 3.
 * Tapping it starts MainActivity and finishes the guide.
 */
package com.dalvanix.app.activity

import android.support.v4.view.ViewPager
import android.view.View
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class GuideActivityTest : AppTest() {
    @Test
    fun entersAppFromLastPage() {
        val a = open(GuideActivity::class.java)
        val pager = a.findViewById<ViewPager>(R.id.viewPager)
        val enter = a.findViewById<View>(R.id.btn_into)
        pager.currentItem = 2
        assertFalse(enter.isShown)
        pager.currentItem = 3
        assertTrue(enter.isShown)
        enter.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        assertTrue(a.isFinishing)
    }
}
