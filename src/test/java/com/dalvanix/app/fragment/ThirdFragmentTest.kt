/*
 * Tests the cart tab. Lines are put in the cart through the server API, and the test then selects
 * lines, checks totals and the checkout count, changes quantities and deletes lines. After each
 * change it reads the server's cart back to confirm the change was saved. Checkout hands the
 * selection to ShoppingActivity through App.tempData, and that screen is built with Robolectric to
 * place the order.
 */
package com.dalvanix.app.fragment

import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.activity.LoginActivity
import com.dalvanix.app.activity.MainActivity
import com.dalvanix.app.activity.ShoppingActivity
import com.dalvanix.app.globle.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ThirdFragmentTest : AppTest() {
    /**
     * Each pair is a combo id and a quantity. The goods id is the part before the first k, so g1k1
     * belongs to g1.
     */
    private fun cart(uid: String, vararg lines: Pair<String, Int>) = lines.forEach { (combo, n) ->
        post("shoppingCart/save", "regUserId" to uid, "goodsId" to combo.substringBefore("k"), "commboId" to combo, "goodsNumber" to n)
    }

    /**
     * Flattens the server's cart, a list whose entries each hold a shoppingCartList, into a map
     * from combo id to quantity. A combo listed twice keeps the last quantity.
     */
    private fun serverCart(uid: String) = post("user/selectManyToMany", "regUserId" to uid).getJSONArray("list")
        .flatMap { (it as com.alibaba.fastjson.JSONObject).getJSONArray("shoppingCartList") }
        .associate { val l = it as com.alibaba.fastjson.JSONObject; l.getString("commboId") to l.getIntValue("goodsNumber") }

    /** The row (cart line) whose title reads [title]. */
    private fun row(v: View, title: String): View = rows(v).first { r -> r.findViewById<TextView>(R.id.goods_name)?.text == title }

    /**
     * Returns the list's direct children, which are the laid-out rows. The counts below skip rows
     * without a goods_name, such as those showing a store name.
     */
    private fun rows(v: View): List<View> = v.findViewById<ViewGroup>(R.id.listView).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    private fun cartTab(a: MainActivity): View {
        a.findViewById<View>(R.id.rb_03).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return a.supportFragmentManager.fragments.first { it is ThirdFragment }.view!!
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun listsSelectsAndChecksOut() {
        val a = open(MainActivity::class.java)
        a.findViewById<View>(R.id.rb_03).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        val uid = loginAs()
        cart(uid, "g1k1" to 1, "g3k1" to 2)
        val v = cartTab(a)
        idleUntil("cart lines") { rows(v).count { it.findViewById<View>(R.id.goods_name) != null } == 2 }
        assertEquals(listOf("官方旗舰店", "运动专营店"), rows(v).mapNotNull { it.findViewById<TextView>(R.id.store_name)?.text?.toString() })
        assertEquals("结算(0)", text(v, R.id.text_pay))
        v.findViewById<View>(R.id.text_pay).performClick()
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast())
        v.findViewById<View>(R.id.checkBox).performClick()
        // Selecting all gives 1 of g1k1 plus 2 of g3k1, which is 457.00 and count 2. Ticking only
        // the g3 line gives 258.00 and count 1, so the pay button counts lines, not pieces, and
        // g1k1 costs 199.00.
        assertEquals("457.00" to "结算(2)", text(v, R.id.text_totalPrice) to text(v, R.id.text_pay))
        v.findViewById<View>(R.id.checkBox).performClick()
        row(v, "经典男子板鞋").findViewById<View>(R.id.single_checkBox).performClick()
        assertEquals("258.00" to "结算(1)", text(v, R.id.text_totalPrice) to text(v, R.id.text_pay))
        v.findViewById<View>(R.id.text_pay).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ShoppingActivity::class.java.name to 1, next.component!!.className to next.getIntExtra("flag", 0))
        // The selection travels in App.tempData as one shop, s2, holding the single selected
        // product with count 2.
        val picked = App.tempData.shopcartList.single()
        assertEquals("s2" to 2, picked.shopId to picked.selectproduct!!.single().count)
        addAddress(uid)
        // This first order screen is left with its back icon and destroyed. Paying again must
        // still open a second screen that loads the address and places the order.
        val first = Robolectric.buildActivity(ShoppingActivity::class.java, next).setup()
        idleUntil("order screen") { first.get().findViewById<ViewGroup>(R.id.recyclerView).childCount == 1 }
        first.get().findViewById<View>(R.id.iv_left).performClick()
        first.pause().stop().destroy()
        v.findViewById<View>(R.id.text_pay).performClick()
        val s = Robolectric.buildActivity(ShoppingActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        idleUntil("address") { s.findViewById<TextView>(R.id.text_name).text == "张三" }
        assertEquals("￥266.00", s.findViewById<TextView>(R.id.text_final_price).text.toString())
        s.findViewById<View>(R.id.text_buy).performClick()
        idleUntilToast("下单成功")
    }

    @Test
    fun changesCountAndDeletesLines() {
        val uid = loginAs()
        cart(uid, "g1k1" to 1, "g2k1" to 4)
        val a = open(MainActivity::class.java)
        val v = cartTab(a)
        idleUntil("cart lines") { rows(v).count { it.findViewById<View>(R.id.goods_name) != null } == 2 }
        row(v, "轻跑男子跑步鞋").findViewById<View>(R.id.increase_goods_Num).performClick()
        // After the server reaches 2, two decreases bring it back to 1. The count never drops
        // below 1, on screen or on the server.
        idleUntil("count 2 on server") { serverCart(uid)["g1k1"] == 2 }
        row(v, "轻跑男子跑步鞋").findViewById<View>(R.id.reduce_goodsNum).performClick()
        row(v, "轻跑男子跑步鞋").findViewById<View>(R.id.reduce_goodsNum).performClick()
        settle()
        assertEquals("1", text(row(v, "轻跑男子跑步鞋"), R.id.goods_Num))
        assertEquals(1, serverCart(uid)["g1k1"])
        row(v, "缓震男子篮球鞋").findViewById<View>(R.id.increase_goods_Num).performClick()
        // g2k1 already holds 4, so adding one is refused with the out-of-stock toast and the
        // server keeps 4.
        idleUntilToast("库存不足")
        assertEquals(4, serverCart(uid)["g2k1"])
        row(v, "缓震男子篮球鞋").findViewById<View>(R.id.del_goods).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Deleting asks for confirmation first. After the positive button, only g1k1 remains on
        // the server, and the main screen's text_count reads 1.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntilToast("删除成功")
        assertEquals(mapOf("g1k1" to 1), serverCart(uid))
        idleUntil("one line and badge 1") {
            rows(v).count { it.findViewById<View>(R.id.goods_name) != null } == 1 && text(a.window.decorView, R.id.text_count) == "1"
        }
    }
}
