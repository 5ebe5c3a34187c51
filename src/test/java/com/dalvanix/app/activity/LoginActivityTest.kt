/*
 * Tests SMS-code login against ShopServer. The phone is checked locally before a code is asked
 * for, and ShopServer.lastSmsCode supplies the code that was sent. A good code starts MainActivity
 * and stores the phone in App.pref. A code works only for the phone it was sent to, a wrong code
 * leaves the user logged out, and WeChat login toasts when WeChat is absent.
 */
package com.dalvanix.app.activity

import android.widget.EditText
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.globle.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer

class LoginActivityTest : AppTest() {

    @Test
    fun logsInBySmsCode() {
        val a = open(LoginActivity::class.java)
        a.findViewById<EditText>(R.id.edit_phone).setText("13800000001")
        a.findViewById<android.view.View>(R.id.text_getcode).performClick()
        idleUntilToast("验证码已发送")
        a.findViewById<EditText>(R.id.edit_code).setText(ShopServer.lastSmsCode("13800000001"))
        a.findViewById<android.view.View>(R.id.text_login).performClick()
        // MainActivity starts only after a server round trip, so the test waits for that start.
        idleUntil("main screen") { shadowOf(a).nextStartedActivity?.component?.className == MainActivity::class.java.name }
        assertTrue(App.isLogin())
        assertEquals("13800000001", App.pref.phone)
    }

    @Test
    fun checksPhoneAndCodeBeforeAsking() {
        val a = open(LoginActivity::class.java)
        a.findViewById<android.view.View>(R.id.text_getcode).performClick()
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.edit_phone).setText("12345")
        a.findViewById<android.view.View>(R.id.text_getcode).performClick()
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.edit_phone).setText("13800000001")
        // No code has been typed yet, so the empty code fails locally and the toast appears at
        // once.
        a.findViewById<android.view.View>(R.id.text_login).performClick()
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        a.findViewById<android.view.View>(R.id.text_getcode).performClick()
        idleUntilToast("验证码已发送")
        // A code was sent but 000000 is typed instead. The server rejects it, so this toast
        // arrives asynchronously.
        a.findViewById<EditText>(R.id.edit_code).setText("000000")
        a.findViewById<android.view.View>(R.id.text_login).performClick()
        idleUntilToast("验证码错误")
        assertFalse(App.isLogin())
    }

    @Test
    fun logsInOnlyWithTheCodeSentToThatPhone() {
        loginAs("13800000002")
        // Clearing the prefs logs out again while 13800000002 stays registered on the server.
        App.pref.edit.clear().commit()
        val a = open(LoginActivity::class.java)
        a.findViewById<EditText>(R.id.edit_phone).setText("13800000001")
        a.findViewById<android.view.View>(R.id.text_getcode).performClick()
        idleUntilToast("验证码已发送")
        a.findViewById<EditText>(R.id.edit_code).setText(ShopServer.lastSmsCode("13800000001"))
        // The phone is switched after the code was sent to 13800000001, so the code must not log
        // in the other phone.
        a.findViewById<EditText>(R.id.edit_phone).setText("13800000002")
        a.findViewById<android.view.View>(R.id.text_login).performClick()
        idleUntilToast("验证码错误")
        // Whatever dialog the login attempt showed is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(App.isLogin())
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }

    @Test
    fun wechatLoginNeedsWechat() {
        val a = open(LoginActivity::class.java)
        a.findViewById<android.view.View>(R.id.text_wechat).performClick()
        assertEquals("您还没有安装微信呢", ShadowToast.getTextOfLatestToast())
        // No screen is started when WeChat is missing.
        assertEquals(null, shadowOf(a).nextStartedActivity)
    }

    @Test
    fun opensTheAgreement() {
        val a = open(LoginActivity::class.java)
        a.findViewById<android.view.View>(R.id.text_protocol).performClick()
        assertEquals(ProtocolActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
