/*
 * Exercises the cart both on its own screen and in the cart tab. Lines are seeded with
 * shoppingCart/save and read back from the screen's list rows and from user/selectManyToMany. They
 * are then checked out, priced and deleted through a confirmation dialog. Two tests cover
 * lifecycle cases: a cart screen destroyed before the tab edits the cart, and a recreated cart
 * screen.
 */
package com.dalvanix.app.activity

import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.fragment.ThirdFragment
import com.dalvanix.app.fragment.ThirdFragment2
import com.dalvanix.app.globle.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ShopcartActivityTest : AppTest() {
    /**
     * Each combo id names its goods by the part before k, so g1k1 saves one unit of goods g1 under
     * combo g1k1.
     */
    private fun cart(uid: String, vararg combos: String) = combos.forEach {
        post("shoppingCart/save", "regUserId" to uid, "goodsId" to it.substringBefore("k"), "commboId" to it, "goodsNumber" to 1)
    }

    /**
     * Flattens each shop's shoppingCartList into a single list of combo ids, in the server's
     * order.
     */
    private fun serverCart(uid: String) = post("user/selectManyToMany", "regUserId" to uid).getJSONArray("list")
        .flatMap { (it as JSONObject).getJSONArray("shoppingCartList") }.map { (it as JSONObject).getString("commboId") }

    /**
     * Keeps only the children that hold a goods name, so rows without one are not counted as cart
     * lines.
     */
    private fun rows(v: View) = v.findViewById<ViewGroup>(R.id.listView).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
        .filter { it.findViewById<View>(R.id.goods_name) != null }

    private fun row(v: View, title: String) = rows(v).first { it.findViewById<TextView>(R.id.goods_name).text == title }

    /**
     * Taps the row's delete control, then confirms with the positive button of the latest dialog.
     */
    private fun delete(row: View) {
        row.findViewById<View>(R.id.del_goods).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun cartFromProductPage() {
        val uid = loginAs()
        cart(uid, "g1k1", "g3k1")
        val a = open(ShopcartActivity::class.java)
        assertEquals("购物车", a.findViewById<TextView>(R.id.tv_center).text)
        idleUntil("cart lines") { rows(a.window.decorView).size == 2 }
        a.findViewById<View>(R.id.text_pay).performClick()
        // Before anything is checked, paying is refused with a toast; the later
        // nextStartedActivity check would fail if this tap had started a screen.
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast())
        row(a.window.decorView, "轻跑男子跑步鞋").findViewById<View>(R.id.increase_goods_Num).performClick()
        // The running shoe was raised to 2 before check-all, so the total covers three units: two
        // of that line and one of the other.
        a.findViewById<View>(R.id.checkBox).performClick()
        assertEquals("527.00", a.findViewById<TextView>(R.id.text_totalPrice).text.toString())
        a.findViewById<View>(R.id.text_pay).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ShoppingActivity::class.java.name to 1, next.component!!.className to next.getIntExtra("flag", 0))
        // The checked lines' shops, s1 and s2, are handed to the next screen through App.tempData
        // in cart order.
        assertEquals(listOf("s1", "s2"), App.tempData.shopcartList.map { it.shopId })
        delete(row(a.window.decorView, "经典男子板鞋"))
        idleUntilToast("删除成功")
        idleUntil("one line left") { rows(a.window.decorView).size == 1 }
        assertEquals(listOf("g1k1"), serverCart(uid))
    }

    @Test
    fun closedCartScreenAfterCartTabChanges() {
        val uid = loginAs()
        cart(uid, "g1k1", "g3k1")
        val c = Robolectric.buildActivity(ShopcartActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ShopcartActivity::class.java)).setup()
        idleUntil("cart lines") { rows(c.get().window.decorView).size == 2 }
        // The cart screen is torn down before the tab is used, so the tab's delete must update the
        // list, the badge and the server on its own.
        c.pause().stop().destroy()
        val m = open(MainActivity::class.java)
        m.findViewById<View>(R.id.rb_03).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val v = m.supportFragmentManager.fragments.first { it is ThirdFragment }.view!!
        idleUntil("cart tab lines") { rows(v).size == 2 }
        delete(row(v, "经典男子板鞋"))
        idleUntilToast("删除成功")
        idleUntil("one line and badge 1") { rows(v).size == 1 && m.findViewById<TextView>(R.id.text_count).text == "1" }
        assertEquals(listOf("g1k1"), serverCart(uid))
    }

    @Test
    fun recreatedCartScreenHoldsOneCart() {
        cart(loginAs(), "g1k1")
        val c = Robolectric.buildActivity(ShopcartActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ShopcartActivity::class.java)).setup()
        idleUntil("cart line") { rows(c.get().window.decorView).size == 1 }
        // After recreation there must be exactly one ThirdFragment2 in the manager, still showing
        // the single cart line.
        c.recreate()
        idleUntil("cart line again") { rows(c.get().window.decorView).size == 1 }
        assertEquals(1, c.get().supportFragmentManager.fragments.count { it is ThirdFragment2 })
    }
}
