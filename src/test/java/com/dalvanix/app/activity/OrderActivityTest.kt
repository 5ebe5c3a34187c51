/*
 * Exercises the full order list: tabs by status, opening an order, deleting one after a confirm
 * dialog, and a recycled row showing only the order bound to it. Orders are placed through the
 * server with order, and their states are then changed directly on the server. row finds the
 * visible list row whose texts include a given title.
 */
package com.dalvanix.app.activity

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer

class OrderActivityTest : AppTest() {
    private val phone = "13800000001"
    private val g1 = "轻跑男子跑步鞋"
    private val g3 = "经典男子板鞋"

    /** Places an order of one item on the server, as checkout does, and returns its record number. */
    private fun order(uid: String, goods: String, quantity: Int = 1): String {
        // Reuses the user's first address and adds one only when the list is empty, so repeated
        // orders in one test share an address.
        val addressId = post("address/getAddress", "regUserId" to uid).getJSONArray("list")
            .let { if (it.isEmpty()) addAddress(uid) else it.getJSONObject(0).getString("id") }
        post("transaction/singleProductOrder", "regUserId" to uid, "goodsId" to goods, "commodityComboId" to goods + "k1",
            "quantity" to quantity, "addressId" to addressId)
        // The tests rely on the newest order being first in orderNumbers.
        return ShopServer.orderNumbers(phone).first()
    }

    private fun row(a: OrderActivity, title: String): View {
        val rv = a.findViewById<ViewGroup>(R.id.recyclerview)
        // first throws if no visible row has the title, so callers wait for that text before
        // calling this.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { texts(it).contains(title) }
    }

    @Test
    fun browsesOrdersByStatusTab() {
        val uid = loginAs(phone)
        // Three orders are set up: g1 x3 is left unpaid, g3 x1 is moved to state 2 and g3 x2 is
        // moved to state 5. Each tab checked below then has its own order to show.
        order(uid, "g1", 3)
        ShopServer.setOrderState(order(uid, "g3"), 2)
        ShopServer.setOrderState(order(uid, "g3", 2), 5)
        val a = open(OrderActivity::class.java)
        idleUntil("all orders") { screenText(a).contains(g3) }
        a.findViewById<View>(R.id.radio02).performClick()
        a.findViewById<RecyclerView>(R.id.recyclerview).scrollBy(0, 2000)
        // The expected text places the title directly before 共3件商品, separated by '|', so it
        // matches the g1 row with its count of 3.
        idleUntil("待付款 tab") { screenText(a).contains("$g1|共3件商品") && !screenText(a).contains(g3) }
        a.findViewById<View>(R.id.radio03).performClick()
        idleUntil("待发货 tab") { screenText(a).contains("$g3|共1件商品") && !screenText(a).contains(g1) }
        a.findViewById<View>(R.id.radio05).performClick()
        idleUntil("已完成 tab") { screenText(a).contains("$g3|共2件商品") }
    }

    @Test
    fun opensAnOrder() {
        val rn = order(loginAs(phone), "g3")
        val a = open(OrderActivity::class.java)
        idleUntil("order") { screenText(a).contains(g3) }
        row(a, g3).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, next.component!!.className)
        // The detail screen is told which order to show through the recordNum extra.
        assertEquals(rn, next.getStringExtra("recordNum"))
    }

    @Test
    fun deletesAnOrderAfterConfirming() {
        val uid = loginAs(phone)
        order(uid, "g1")
        val paid = order(uid, "g3")
        ShopServer.setOrderState(paid, 2)
        val a = open(OrderActivity::class.java)
        idleUntil("orders") { screenText(a).contains(g1) && screenText(a).contains(g3) }
        // The paid order (state 2) offers no delete button; only the unpaid one can be deleted.
        assertFalse(row(a, g3).findViewById<View>(R.id.image_delete).isShown)
        row(a, g1).findViewById<View>(R.id.image_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains("确定删除该订单?"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntilToast("删除成功")
        // After the deletion is confirmed, the server holds only the paid order.
        assertEquals(listOf(paid), ShopServer.orderNumbers(phone))
        idleUntil("list reloaded") { !screenText(a).contains(g1) && screenText(a).contains(g3) }
    }

    @Test
    fun reboundRowShowsItsOwnOrder() {
        val uid = loginAs(phone)
        order(uid, "g1", 3)
        order(uid, "g3", 2)
        val a = open(OrderActivity::class.java)
        idleUntil("orders") { screenText(a).contains(g1) && screenText(a).contains(g3) }
        val rv = a.findViewById<RecyclerView>(R.id.recyclerview)
        val (p1, p3) = listOf(g1, g3).map { rv.getChildAdapterPosition(row(a, it)) }
        // Adapter positions are offset by one from orderList indexes, so p3 - 1 is the g3 order.
        a.orderList[p3 - 1].picInx = "" // an order without a picture list
        // One row bound to the first order, then recycled for the second.
        val h = rv.adapter!!.createViewHolder(rv, rv.adapter!!.getItemViewType(p1))
        rv.adapter!!.bindViewHolder(h, p1)
        // Binding the same holder to p1 and then to p3 mimics recycling. The checks confirm that
        // nothing of the g1 order (count 3, title, pictures) is left behind. They also confirm
        // that an empty picInx gives an empty or absent picture adapter.
        rv.adapter!!.bindViewHolder(h, p3)
        assertEquals("共2件商品  合计: ", h.itemView.findViewById<TextView>(R.id.text_count).text.toString())
        assertEquals(g3, h.itemView.findViewById<TextView>(R.id.text_title).text.toString())
        assertEquals(0, h.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount ?: 0)
    }
}
