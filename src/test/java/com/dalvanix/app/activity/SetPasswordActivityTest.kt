/*
 * Covers setting a first password. The set-password screen is reached from the me tab through
 * settings, and the new password must work for server password login. The settings entry must then
 * switch to the change-password screen, and the me tab's next settings launch must carry the new
 * state. Blank or mismatched input is refused on the screen, and a server refusal keeps the screen
 * open.
 */
package com.dalvanix.app.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.fragment.FifthFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SetPasswordActivityTest : AppTest() {

    /**
     * Rebuilds the activity that an intent names, taking the class from its component, so each
     * screen is driven through the intent the app itself started.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> launch(i: Intent): T =
        Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<T>, i).setup().get()

    /**
     * Fills both fields and taps next; each call replaces the earlier input, so one screen can be
     * tried several times.
     */
    private fun set(a: SetPasswordActivity, psw: String, again: String) {
        a.findViewById<EditText>(R.id.edit_psw).setText(psw)
        a.findViewById<EditText>(R.id.edit_again).setText(again)
        a.findViewById<View>(R.id.text_next).performClick()
    }

    @Test
    fun setsFirstPasswordFromMeAndSettings() {
        loginAs()
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.rb_05).performClick()
        settle()
        val me = main.supportFragmentManager.fragments.first { it is FifthFragment }.view!!
        idleUntil("user info") { me.findViewById<TextView>(R.id.text_name).text.toString() == "用户0001" }
        me.findViewById<View>(R.id.ll_05).performClick()
        val settings = launch<SettingActivity>(shadowOf(main).nextStartedActivity)
        settings.findViewById<View>(R.id.ll_2).performClick()
        val a = launch<SetPasswordActivity>(shadowOf(settings).nextStartedActivity)
        set(a, "pw1234", "pw1234")
        idleUntilToast("密码设置成功")
        assertTrue(a.isFinishing)
        assertEquals(0, post("user/phoneLoginByPassword", "phone" to "13800000001", "password" to "pw1234").getIntValue("code"))
        assertEquals("修改密码", settings.findViewById<TextView>(R.id.text_password).text.toString())
        settings.findViewById<View>(R.id.ll_2).performClick()
        assertEquals(UpdatePasswordActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // The click sits inside the condition, so each retry reads a fresh launch intent until the
        // me tab has caught up with the new password state.
        idleUntil("me tab knows the password") {
            me.findViewById<View>(R.id.ll_05).performClick()
            shadowOf(main).nextStartedActivity.getStringExtra("isHavePw") == "1"
        }
    }

    @Test
    fun checksPasswords() {
        loginAs()
        val a = open(SetPasswordActivity::class.java)
        set(a, "", "")
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast())
        set(a, "pw1234", "pw1235")
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast())
        // Settling first lets any request sent for the refused input finish, so the -1 from
        // password login shows that no password was stored.
        settle()
        assertEquals(-1, post("user/phoneLoginByPassword", "phone" to "13800000001", "password" to "pw1234").getIntValue("code"))
    }

    @Test
    fun staysOpenWhenTheServerRefuses() {
        // There is no loginAs here, so the screen runs without a logged-in user.
        val a = open(SetPasswordActivity::class.java)
        set(a, "pw1234", "pw1234")
        idleUntilToast("用户不存在")
        assertFalse(a.isFinishing)
    }
}
