/*
 * Tests resetting a password by SMS code. reset fills in the form, can first ask the server for a
 * code, and by default types the code last sent to that phone before submitting. The tests cover a
 * successful reset, the local input checks, server errors, and that a code only works for the
 * phone it was sent to.
 */
package com.dalvanix.app.activity

import android.view.View
import android.widget.EditText
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer

class PasswordActivityTest : AppTest() {

    /**
     * ask defaults to true only when no code is given. A call with an explicit code, even an empty
     * one, skips the SMS request unless ask is set.
     */
    private fun reset(a: PasswordActivity, phone: String, new: String, again: String, code: String? = null, ask: Boolean = code == null) {
        a.findViewById<EditText>(R.id.edit_phone).setText(phone)
        if (ask) {
            a.findViewById<View>(R.id.text_getcode).performClick()
            idleUntilToast("验证码已发送")
        }
        // When no code is given, this uses the last code the test server sent to this phone.
        a.findViewById<EditText>(R.id.edit_code).setText(code ?: ShopServer.lastSmsCode(phone))
        a.findViewById<EditText>(R.id.edit_new).setText(new)
        a.findViewById<EditText>(R.id.edit_again).setText(again)
        a.findViewById<View>(R.id.text_next).performClick()
    }

    @Test
    fun resetsPasswordBySms() {
        loginAs("13800000001")
        val a = open(PasswordActivity::class.java)
        reset(a, "13800000001", "new123", "new123")
        idleUntilToast("密码重置成功")
        assertTrue(a.isFinishing)
        // A password login answering code 0 shows that the new password took effect.
        assertEquals(0, post("user/phoneLoginByPassword", "phone" to "13800000001", "password" to "new123").getIntValue("code"))
    }

    @Test
    fun checksInputAndShowsServerError() {
        loginAs("13800000001")
        val a = open(PasswordActivity::class.java)
        // The first four cases fail on the device before any reset request, so their toasts are
        // checked at once. The last two need the server's answer, so the test waits for them.
        reset(a, "", "a", "a", "")
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast())
        // Ten digits fail the format check.
        reset(a, "1380000000", "a", "a", "")
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast())
        reset(a, "13800000001", "new123", "new124")
        assertEquals("新密码不一致", ShadowToast.getTextOfLatestToast())
        reset(a, "13800000001", "new123", "new123", "")
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        // A code is sent, but 000000 is typed instead, so the server rejects it.
        reset(a, "13800000001", "new123", "new123", "000000", ask = true)
        idleUntilToast("验证码错误")
        reset(a, "13800000007", "new123", "new123")
        idleUntilToast("该手机号未注册")
    }

    @Test
    fun resetsOnlyWithTheCodeSentToThatPhone() {
        loginAs("13800000002")
        loginAs("13800000001")
        val a = open(PasswordActivity::class.java)
        reset(a, "13800000001", "new123", "new123", "")
        settle()
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.text_getcode).performClick()
        idleUntilToast("验证码已发送")
        // Phone 2 is entered with the code just sent to phone 1. Because a code is given, ask is
        // false and no code goes to phone 2.
        reset(a, "13800000002", "new123", "new123", ShopServer.lastSmsCode("13800000001"))
        idleUntilToast("验证码错误")
        assertFalse(a.isFinishing)
        for (phone in listOf("13800000001", "13800000002"))
            // A result of -1 for both phones shows that neither password changed.
            assertEquals(-1, post("user/phoneLoginByPassword", "phone" to phone, "password" to "new123").getIntValue("code"))
    }
}
