/*
 * Drives the password login screen. A successful login stores the server's user id and opens
 * MainActivity, and bad input is rejected by local checks or by the server. The screen's links
 * open password recovery or return to SMS login.
 */
package com.dalvanix.app.activity

import android.view.View
import android.widget.EditText
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.globle.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AccountLoginActivityTest : AppTest() {

    /**
     * Fills both fields and taps the login label as a user would; results show as toasts.
     */
    private fun login(a: AccountLoginActivity, phone: String, psw: String) {
        a.findViewById<EditText>(R.id.edit_phone).setText(phone)
        a.findViewById<EditText>(R.id.edit_psw).setText(psw)
        a.findViewById<View>(R.id.text_login).performClick()
    }

    @Test
    fun logsInByPassword() {
        // The account is created through SMS login and given a password on the server. The
        // preferences are then cleared so the screen starts logged out, and the stored id can only
        // come from this login.
        val id = loginAs("13800000001")
        post("user/addPassword", "id" to id, "password" to "pw1234")
        App.pref.edit.clear().commit()
        val a = open(AccountLoginActivity::class.java)
        login(a, "13800000001", "pw1234")
        idleUntilToast("登录成功")
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(id, App.pref.pid)
    }

    @Test
    fun checksPhoneAndShowsServerError() {
        val a = open(AccountLoginActivity::class.java)
        login(a, "", "x")
        // Empty and malformed numbers are rejected before any request, so their toasts are already
        // there without waiting. A well-formed unknown number goes to the server.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast())
        login(a, "1380000", "x")
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast())
        login(a, "13800000009", "x")
        idleUntilToast("账号或密码错误")
        // A failed login leaves the stored id empty.
        assertEquals("", App.pref.pid)
    }

    @Test
    fun opensForgotPassword() {
        val a = open(AccountLoginActivity::class.java)
        a.findViewById<View>(R.id.text_password).performClick()
        assertEquals(PasswordActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun registerGoesBackToTheSmsLogin() {
        // Opens the SMS login, follows its account link, then starts the account screen by hand.
        // Register finishes only that screen, leaving the SMS login open underneath.
        val login = open(LoginActivity::class.java)
        login.findViewById<View>(R.id.text_account).performClick()
        val a = open(AccountLoginActivity::class.java)
        assertEquals(AccountLoginActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        a.findViewById<View>(R.id.text_register).performClick()
        assertTrue(a.isFinishing)
        assertFalse(login.isFinishing)
    }
}
