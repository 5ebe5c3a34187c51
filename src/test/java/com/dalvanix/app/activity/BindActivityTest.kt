/*
 * Tests phone binding for a user who signed in with WeChat and has no phone yet. wechatUser()
 * creates that user on the server and puts its id in App.tempData. bind() fills in the phone and
 * can ask for a code, waiting for the sent toast. It then types either the given code or the last
 * code ShopServer sent to that phone. App.pref.pid is set only when a bind succeeds.
 */
package com.dalvanix.app.activity

import android.view.View
import android.widget.EditText
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.globle.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer

class BindActivityTest : AppTest() {

    /** A WeChat login with no phone, as LoginActivity leaves it before opening this screen. */
    private fun wechatUser(): String {
        val id = post("connectWechat/weChatLogin", "wechatAccount" to "wx-openid-1", "nickname" to "微信用户")
            .getJSONObject("result").getString("id")
        App.tempData.regUserId = id
        return id
    }

    /**
     * ask defaults to true only when no code is passed. So bind(a, phone) requests the code and
     * uses it, while an explicit code skips the request unless ask is set.
     */
    private fun bind(a: BindActivity, phone: String, code: String? = null, ask: Boolean = code == null) {
        a.findViewById<EditText>(R.id.edit_phone).setText(phone)
        if (ask) {
            a.findViewById<View>(R.id.text_getcode).performClick()
            idleUntilToast("验证码已发送")
        }
        a.findViewById<EditText>(R.id.edit_code).setText(code ?: ShopServer.lastSmsCode(phone))
        a.findViewById<View>(R.id.text_bind).performClick()
    }

    @Test
    fun bindsPhone() {
        val id = wechatUser()
        val a = open(BindActivity::class.java)
        bind(a, "13800000003")
        idleUntilToast("绑定成功")
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // A successful bind logs the WeChat user in under its own id.
        assertEquals(id, App.pref.pid)
        assertEquals("13800000003", post("user/getRegUserInfoById", "id" to id).getJSONObject("result").getString("phone"))
    }

    @Test
    fun checksInputAndShowsServerError() {
        wechatUser()
        val a = open(BindActivity::class.java)
        // The first three cases fail local checks during the click. A requested code followed by a
        // wrong 000000 has to go to the server, so that toast is awaited instead.
        bind(a, "", "")
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast())
        bind(a, "23800000003", "")
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast())
        bind(a, "13800000003", "")
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        bind(a, "13800000003", "000000", ask = true)
        idleUntilToast("验证码错误")
        // loginAs gives 13800000002 to another account, and clearing the prefs logs that account
        // out again. The next bind is then refused because the phone is taken, and pid stays
        // empty.
        loginAs("13800000002")
        App.pref.edit.clear().commit()
        bind(a, "13800000002")
        idleUntilToast("该手机号已被绑定")
        assertEquals("", App.pref.pid)
    }

    @Test
    fun bindsOnlyWithTheCodeSentToThatPhone() {
        val id = wechatUser()
        post("message/judjment", "phone" to "13800000004") // a code sent to that phone elsewhere, not asked on this screen
        val a = open(BindActivity::class.java)
        // No code was asked for on this screen, so the empty code fails locally. settle makes sure
        // no late response replaces that toast.
        bind(a, "13800000004", "")
        settle()
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.edit_phone).setText("13800000003")
        a.findViewById<View>(R.id.text_getcode).performClick()
        idleUntilToast("验证码已发送")
        a.findViewById<EditText>(R.id.edit_code).setText(ShopServer.lastSmsCode("13800000003"))
        // The typed code was sent to 13800000003, but the phone is switched to 13800000004 before
        // binding. The code must be rejected, and the user's phone stays empty.
        a.findViewById<EditText>(R.id.edit_phone).setText("13800000004")
        a.findViewById<View>(R.id.text_bind).performClick()
        idleUntilToast("验证码错误")
        assertEquals("", post("user/getRegUserInfoById", "id" to id).getJSONObject("result").getString("phone"))
    }
}
