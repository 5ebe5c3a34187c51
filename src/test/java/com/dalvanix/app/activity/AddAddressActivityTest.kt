/*
 * Drives the address editor for a freshly logged-in user, opening it either through the address
 * list or directly. Each test fills the form through its views, then checks the toast and the
 * addresses read back from the server. Every test sets uid through loginAs before anything calls
 * addresses(), because reading the lateinit field earlier would throw. When the list screen is
 * involved, the editor is built from the intent that screen actually started, so the editor sees
 * the extras the list passes.
 */
package com.dalvanix.app.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AddAddressActivityTest : AppTest() {
    private lateinit var uid: String

    /**
     * Returns uid's stored addresses in the server's order. The second test relies on that order:
     * addresses()[1] is the second address added, and its final assertion compares rows by
     * position.
     */
    private fun addresses() = post("address/getAddress", "regUserId" to uid).getJSONArray("list").map { it as JSONObject }

    /**
     * With flag 2, tapping add or edit on a row opens the editor. AddressListActivityTest shows
     * that with flag 1 a tapped row is returned to the caller instead.
     */
    private fun manage() = open(AddressListActivity::class.java, Bundle().apply { putInt("flag", 2) })

    /** The editor as the list screen starts it. */
    private fun editor(list: Activity): AddAddressActivity {
        // nextStartedActivity consumes the recorded start, so each call sees the next one.
        // Checking the class first means a wrong target fails here rather than inside setup().
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(AddAddressActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AddAddressActivity::class.java, intent).setup().get()
    }

    private fun fill(a: Activity, name: String, phone: String, street: String) {
        a.findViewById<EditText>(R.id.edit_name).setText(name)
        a.findViewById<EditText>(R.id.edit_phone).setText(phone)
        a.findViewById<EditText>(R.id.edit_detail).setText(street)
    }

    private fun pickCity(a: Activity) {
        a.findViewById<View>(R.id.ll_address).performClick()
        // The editor must start the picker for a result. receiveResult then answers with result
        // code 1 and the same extras AddressActivity returns, so the picker's own loading never
        // runs.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(AddressActivity::class.java.name, pick.intent.component!!.className)
        shadowOf(a).receiveResult(pick.intent, 1, Intent().putExtra("provinceId", "33").putExtra("province", "浙江省")
            .putExtra("cityId", "3302").putExtra("city", "宁波市"))
    }

    @Test
    fun addsAnAddressFromTheList() {
        uid = loginAs()
        val list = manage()
        list.findViewById<View>(R.id.text_add).performClick()
        val a = editor(list)
        fill(a, "王五", "13900000000", "中山路8号")
        a.findViewById<EditText>(R.id.edit_postage).setText("315000")
        pickCity(a)
        // The label joins province and city with a hyphen: 浙江省 and 宁波市 give 浙江省-宁波市.
        assertEquals("浙江省-宁波市", a.findViewById<TextView>(R.id.text_address).text.toString())
        // Saving with the box checked stores state 0, the value the list and the second test treat
        // as the default.
        a.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        a.findViewById<View>(R.id.tv_right).performClick()
        idleUntilToast("添加成功")
        assertTrue(a.isFinishing)
        val saved = addresses().single()
        // cityId comes from the picked city and zipCode from edit_postage; the city's name is not
        // stored here.
        assertEquals(listOf("王五", "13900000000", "3302", "中山路8号", "315000", "0"),
            listOf("consignee", "phone", "cityId", "street", "zipCode", "state").map { saved.getString(it) })
        // The list stays open behind the finished editor and reloads on its own. Its rows run
        // province, city and street together with no separators.
        idleUntil("list refreshed") { screenText(list).contains("浙江省宁波市中山路8号") }
    }

    @Test
    fun editingTheDefaultAddressKeepsItDefault() {
        uid = loginAs()
        for (name in listOf("张三", "李四")) post("address/addAddress", "regUserId" to uid, "consignee" to name, "phone" to "13900000000",
            "provinceId" to "33", "cityId" to "3301", "street" to "文三路1号", "state" to 1)
        // The second one is the default, so the server cannot make it default again by itself.
        post("address/updateState", "regUserId" to uid, "addressId" to addresses()[1]["id"]!!, "state" to 0)
        val list = manage()
        // The list loads asynchronously, so nothing can be tapped until 李四's row appears.
        idleUntil("rows") { screenText(list).contains("李四") }
        val rv = list.findViewById<ViewGroup>(R.id.recyclerView)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it).contains("李四") }.findViewById<View>(R.id.text_edit).performClick()
        val a = editor(list)
        // For an existing address the editor fills text_address without the hyphen that a freshly
        // picked city gets.
        assertEquals("浙江省杭州市", a.findViewById<TextView>(R.id.text_address).text.toString())
        assertEquals("李四", a.findViewById<EditText>(R.id.edit_name).text.toString())
        // The box starts checked because this address has state 0.
        assertTrue(a.findViewById<CheckBox>(R.id.checkBox).isChecked)
        a.findViewById<EditText>(R.id.edit_detail).setText("文三路99号")
        a.findViewById<View>(R.id.tv_right).performClick()
        idleUntilToast("修改成功")
        // Only the street changed. 李四 keeps state 0 and 张三 keeps 1, so saving a default address
        // with the box checked leaves the other address alone.
        assertEquals(listOf("张三 文三路1号 1", "李四 文三路99号 0"), addresses().map { "${it["consignee"]} ${it["street"]} ${it["state"]}" })
        idleUntil("list refreshed") { screenText(list).contains("浙江省杭州市文三路99号") }
    }

    @Test
    fun checksTheFormBeforeSaving() {
        uid = loginAs()
        // Opened directly with flag 1 and no list behind it.
        val a = open(AddAddressActivity::class.java, Bundle().apply { putInt("flag", 1) })
        val save = a.findViewById<View>(R.id.tv_right)
        // Each local check toasts during the click, so the latest toast can be read straight away.
        // The checks run in order: name, phone, phone format, region. Each case fills just enough
        // to pass the earlier checks. For example, both 177… and 139… pass the format check and
        // stop at the missing region.
        for ((form, toast) in listOf(
            arrayOf("", "13900000000", "x") to "收货人不能为空",
            arrayOf("王五", "", "x") to "联系电话不能为空",
            arrayOf("王五", "12345", "x") to "手机号格式不正确",
            arrayOf("王五", "17700000000", "x") to "收货地址不能为空",
            arrayOf("王五", "13900000000", "x") to "收货地址不能为空")) {
            fill(a, form[0], form[1], form[2])
            save.performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // With a region picked, the empty street is now the first check to fail.
        pickCity(a)
        fill(a, "王五", "13900000000", "")
        save.performClick()
        assertEquals("详细地址不能为空", ShadowToast.getTextOfLatestToast())
        // A single space passes the local name check, but the server rejects it. That toast
        // therefore arrives asynchronously, and nothing is stored.
        fill(a, " ", "13900000000", "中山路8号")
        save.performClick()
        idleUntilToast("请填写收货人")
        assertTrue(addresses().isEmpty())
    }
}
