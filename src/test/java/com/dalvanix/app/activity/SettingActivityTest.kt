/*
 * Checks the settings screen. The isHavePw extra chooses the password entry's label and the screen
 * it opens. The cache entry shows the size of the app's cache directory and clears it. Logging out
 * through a confirmation dialog ends the session and returns to login.
 */
package com.dalvanix.app.activity

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.globle.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class SettingActivityTest : AppTest() {

    private fun settings(isHavePw: String) = open(SettingActivity::class.java, Bundle().apply { putString("isHavePw", isHavePw) })

    /**
     * Clicks the view with the given id and returns the class name of the activity that the click
     * started; the shadow hands each started intent out only once.
     */
    private fun next(a: SettingActivity, id: Int): String {
        a.findViewById<View>(id).performClick()
        return shadowOf(a).nextStartedActivity.component!!.className
    }

    @Test
    fun opensProfileAndTheRightPasswordScreen() {
        val first = settings("0")
        assertEquals("v1.0", first.findViewById<TextView>(R.id.text_version).text.toString())
        assertEquals("设置密码", first.findViewById<TextView>(R.id.text_password).text.toString())
        assertEquals(SetPasswordActivity::class.java.name, next(first, R.id.ll_2))
        assertEquals(PersonalActivity::class.java.name, next(first, R.id.ll_1))
        val change = settings("1")
        assertEquals("修改密码", change.findViewById<TextView>(R.id.text_password).text.toString())
        assertEquals(UpdatePasswordActivity::class.java.name, next(change, R.id.ll_2))
    }

    @Test
    fun showsAndClearsTheCache() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // 4096 bytes in the cache directory make the size label non-empty, so it can end in KB
        // before clearing.
        val junk = File(app.cacheDir, "junk.bin").apply { writeBytes(ByteArray(4096)) }
        val a = settings("1")
        assertTrue(a.findViewById<TextView>(R.id.text_cache).text.endsWith("KB"))
        a.findViewById<View>(R.id.ll_6).performClick()
        settle()
        // After clearing, the label is empty rather than showing a zero size, and the file written
        // above must be gone.
        assertEquals("", a.findViewById<TextView>(R.id.text_cache).text.toString())
        assertFalse(junk.exists())
        assertTrue(screenText(a).contains("缓存已清理"))
    }

    @Test
    fun logsOut() {
        loginAs()
        val a = settings("1")
        a.findViewById<View>(R.id.text_logout).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Pressing the positive button ends the session; the activity then finishes and starts the
        // login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertFalse(App.isLogin())
        assertTrue(a.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
