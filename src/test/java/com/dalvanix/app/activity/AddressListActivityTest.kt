/*
 * Exercises the address list in both of its modes, after seeding two addresses for a fresh user.
 * With flag 1, tapping a row returns that address to the caller with result code 5 and finishes.
 * With flag 2, a tap does nothing, and each row's default and delete controls change server state
 * instead. states() reads that state back as a name-to-state map, where 0 marks the default.
 */
package com.dalvanix.app.activity

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AddressListActivityTest : AppTest() {
    private lateinit var uid: String

    private fun add(name: String) = post("address/addAddress", "regUserId" to uid, "consignee" to name, "phone" to "13900000000",
        "provinceId" to "33", "cityId" to "3301", "street" to "文三路1号", "state" to 1)

    /**
     * associate keys the map by consignee, so names must differ; a repeated name would overwrite
     * the earlier entry.
     */
    private fun states() = post("address/getAddress", "regUserId" to uid).getJSONArray("list").associate { it as com.alibaba.fastjson.JSONObject
        it.getString("consignee") to it.getIntValue("state") }

    private fun row(a: Activity, text: String) = listItem(a.findViewById<View>(R.id.recyclerView), text)

    private fun openList(flag: Int): AddressListActivity {
        uid = loginAs()
        add("张三")
        add("李四")
        val a = open(AddressListActivity::class.java, Bundle().apply { putInt("flag", flag) })
        // Rows load asynchronously; waiting for the second one means both are present.
        idleUntil("rows") { screenText(a).contains("李四") }
        return a
    }

    @Test
    fun listsAddressesAndPicksOneForAnOrder() {
        val a = openList(1)
        // The address is shown as province, city and street joined together, and each row carries
        // its edit and delete controls.
        assertEquals(listOf("张三", "13900000000", "浙江省杭州市文三路1号", "默认地址", "编辑", "删除"), texts(row(a, "张三")))
        assertTrue(texts(row(a, "李四")).contains("设为默认"))
        row(a, "李四").performClick()
        assertEquals(5, shadowOf(a).resultCode)
        val data = shadowOf(a).resultIntent
        assertEquals("李四", data.getStringExtra("name"))
        assertEquals("浙江省杭州市文三路1号", data.getStringExtra("address"))
        // addressId is the server id of the second stored address, which is 李四, the second one
        // added.
        assertEquals(post("address/getAddress", "regUserId" to uid).getJSONArray("list").getJSONObject(1).getString("id"), data.getStringExtra("addressId"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun setsAndUnsetsTheDefault() {
        val a = openList(2)
        row(a, "李四").performClick()
        // In flag 2 mode a row tap neither returns a result nor finishes.
        assertFalse(a.isFinishing)
        row(a, "李四").findViewById<View>(R.id.text_default).performClick()
        idleUntilToast("设置成功")
        assertEquals(mapOf("张三" to 1, "李四" to 0), states())
        idleUntil("reload") { texts(row(a, "张三")).contains("设为默认") && texts(row(a, "李四")).contains("默认地址") }
        // Clearing toasts stops the earlier 设置成功 from satisfying the next wait.
        ShadowToast.reset()
        row(a, "李四").findViewById<View>(R.id.text_default).performClick()
        idleUntilToast("设置成功")
        // Tapping the current default a second time sets it back to 1, which leaves no default at
        // all.
        assertEquals(mapOf("张三" to 1, "李四" to 1), states())
    }

    @Test
    fun deletesAnAddressAfterConfirming() {
        val a = openList(2)
        row(a, "李四").findViewById<View>(R.id.text_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains("确定删除该地址?"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntilToast("删除成功")
        // The remaining address, 张三, ends up with state 0 once it is the only one.
        assertEquals(mapOf("张三" to 0), states())
        idleUntil("reload") { !screenText(a).contains("李四") }
        row(a, "张三").findViewById<View>(R.id.text_default).performClick()
        // With a single address, the default button is refused during the click itself, so the
        // toast is read without waiting.
        assertEquals("您只有一个地址", ShadowToast.getTextOfLatestToast())
    }
}
