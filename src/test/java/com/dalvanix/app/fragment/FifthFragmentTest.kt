/*
 * Tests the me tab of MainActivity. Without a login it starts LoginActivity and leaves the first
 * tab checked. After login it shows the nickname and badges counting orders per state, and it
 * opens each entry with its extras. Orders are placed through the server API and moved between
 * states with ShopServer. Posting a MessageEvent on EventBus prompts the tab to reload its counts.
 */
package com.dalvanix.app.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.activity.AddressListActivity
import com.dalvanix.app.activity.CollectActivity
import com.dalvanix.app.activity.LoginActivity
import com.dalvanix.app.activity.MainActivity
import com.dalvanix.app.activity.OrderActivity
import com.dalvanix.app.activity.OrderActivity2
import com.dalvanix.app.activity.PersonalActivity
import com.dalvanix.app.activity.SettingActivity
import com.dalvanix.app.bean.MessageEvent
import com.dalvanix.app.http.HttpApi
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import q.rorbin.badgeview.QBadgeView
import shopserver.ShopServer

class FifthFragmentTest : AppTest() {

    /**
     * Clicks the fifth radio button, runs pending work with settle(), then takes the
     * FifthFragment's view. The call to first throws if no such fragment is attached yet.
     */
    private fun meTab(): Pair<MainActivity, View> {
        val a = open(MainActivity::class.java)
        a.findViewById<View>(R.id.rb_05).performClick()
        settle()
        return a to a.supportFragmentManager.fragments.first { it is FifthFragment }.view!!
    }

    /**
     * A badge's text is the contentDescription of the QBadgeView among the container's children.
     * The tests read an empty string as no count shown.
     */
    private fun badge(v: View, id: Int): String {
        val g = v.findViewById<ViewGroup>(id)
        return (0 until g.childCount).map { g.getChildAt(it) }.first { it is QBadgeView }.contentDescription.toString()
    }

    /**
     * Places one order for one g3k1 and returns the first order number ShopServer lists for that
     * phone.
     */
    private fun order(uid: String, phone: String): String {
        post("address/addAddress", "regUserId" to uid, "consignee" to "张三", "phone" to phone, "provinceId" to "33", "cityId" to "3301",
            "street" to "文三路1号", "state" to 0)
        val addressId = post("address/getAddress", "regUserId" to uid).getJSONArray("list").getJSONObject(0).getString("id")
        post("transaction/singleProductOrder", "regUserId" to uid, "goodsId" to "g3", "commodityComboId" to "g3k1", "quantity" to 1,
            "addressId" to addressId)
        return ShopServer.orderNumbers(phone).first()
    }

    @Test
    fun meTabNeedsLogin() {
        val a = open(MainActivity::class.java)
        a.findViewById<View>(R.id.rb_05).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.findViewById<RadioButton>(R.id.rb_01).isChecked)
    }

    @Test
    fun showsUserAndOrderCounts() {
        val uid = loginAs("13800000001")
        order(uid, "13800000001")
        val paid = order(uid, "13800000001")
        // One order stays in its first state and the other is moved to state 2, so rl_001 and
        // rl_002 each count one.
        ShopServer.setOrderState(paid, 2)
        val (_, v) = meTab()
        idleUntil("nickname") { v.findViewById<TextView>(R.id.text_name).text.toString() == "用户0001" }
        idleUntil("badges") { badge(v, R.id.rl_001) == "1" && badge(v, R.id.rl_002) == "1" }
        // Shipping moves this order from the rl_002 count to rl_003. The event posted next prompts
        // the tab to reload, and rl_004 stays empty.
        ShopServer.ship(paid, "顺丰速运", "SF1")
        EventBus.getDefault().post(MessageEvent(HttpApi.REFRESH_ORDER_COUNT))
        idleUntil("badges after shipping") { badge(v, R.id.rl_002) == "" && badge(v, R.id.rl_003) == "1" }
        assertEquals("", badge(v, R.id.rl_004))
    }

    @Test
    fun opensItsEntries() {
        loginAs()
        val (a, v) = meTab()
        idleUntil("user info") { v.findViewById<TextView>(R.id.text_name).text.toString() == "用户0001" }
        val expected = listOf(R.id.ll_001 to OrderActivity2::class.java, R.id.ll_002 to OrderActivity2::class.java,
            R.id.ll_003 to OrderActivity2::class.java, R.id.ll_004 to OrderActivity2::class.java, R.id.ll_01 to OrderActivity::class.java,
            R.id.ll_02 to CollectActivity::class.java, R.id.ll_04 to CollectActivity::class.java, R.id.ll_03 to AddressListActivity::class.java,
            R.id.ll_05 to SettingActivity::class.java, R.id.ll_update_info to PersonalActivity::class.java)
        val started = expected.map { (id, cls) ->
            v.findViewById<View>(id).performClick()
            shadowOf(a).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }
        }
        // These checks go by position in expected. The four order entries carry status 1, 2, 3 and
        // 9, the address list gets flag 2, and settings gets isHavePw 0.
        assertEquals(listOf("1", "2", "3", "9"), started.take(4).map { it.getStringExtra("status") })
        assertEquals(2, started[7].getIntExtra("flag", 0))
        assertEquals("0", started[8].getStringExtra("isHavePw"))
    }
}
