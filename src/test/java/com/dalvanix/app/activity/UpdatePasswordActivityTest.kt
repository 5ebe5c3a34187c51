/*
 * Drives the change-password screen against the test server. A user is first given the password
 * old123. Each test then types into the three fields, clicks update, and checks the toast. Logging
 * in over the API afterwards shows which password the server now accepts.
 */
package com.dalvanix.app.activity

import android.view.View
import android.widget.EditText
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class UpdatePasswordActivityTest : AppTest() {

    /**
     * Sets all three fields on every call, so nothing left over from an earlier call in the same
     * test affects the next click.
     */
    private fun update(a: UpdatePasswordActivity, old: String, new: String, again: String) {
        a.findViewById<EditText>(R.id.edit_old).setText(old)
        a.findViewById<EditText>(R.id.edit_new).setText(new)
        a.findViewById<EditText>(R.id.edit_again).setText(again)
        a.findViewById<View>(R.id.text_update).performClick()
    }

    private fun userWithPassword() = post("user/addPassword", "id" to loginAs(), "password" to "old123")

    @Test
    fun changesPassword() {
        userWithPassword()
        val a = open(UpdatePasswordActivity::class.java)
        update(a, "old123", "new456", "new456")
        idleUntilToast("密码修改成功")
        assertTrue(a.isFinishing)
        assertEquals(0, post("user/phoneLoginByPassword", "phone" to "13800000001", "password" to "new456").getIntValue("code"))
    }

    @Test
    fun checksInputAndShowsServerError() {
        userWithPassword()
        val a = open(UpdatePasswordActivity::class.java)
        update(a, "", "new456", "new456")
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast())
        update(a, "old123", "", "")
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast())
        update(a, "old123", "new456", "new457")
        assertEquals("新密码不一致", ShadowToast.getTextOfLatestToast())
        // The empty-field and mismatch cases above fail before any request, so their toast is read
        // at once. This case needs the server's reply, so it waits for the toast. The login after
        // it proves the old password still works.
        update(a, "bad000", "new456", "new456")
        idleUntilToast("原密码错误")
        assertEquals(0, post("user/phoneLoginByPassword", "phone" to "13800000001", "password" to "old123").getIntValue("code"))
    }
}
