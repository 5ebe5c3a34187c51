/*
 * Runs the splash screen twice in one test. The first launch must lead to the guide and the second
 * to the ad screen, so the first run leaves state behind that the second run reads.
 */
package com.dalvanix.app.activity

import com.dalvanix.app.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WelcomeActivityTest : AppTest() {
    private fun nextAfterSplash(): String? {
        val a = open(WelcomeActivity::class.java)
        idleUntil("splash over") { a.isFinishing }
        return shadowOf(a).nextStartedActivity.component?.className
    }

    @Test
    fun firstRunShowsGuideLaterRunsShowAd() {
        assertEquals(GuideActivity::class.java.name, nextAfterSplash())
        assertEquals(ADActivity::class.java.name, nextAfterSplash())
    }
}
