/*
 * Follows an order from the cart or a product page through the confirm-order screen to payment.
 * Helpers seed cart lines, check the whole cart out, pick a product's first size and colour, place
 * the order, and read the server's stored orders through reflection. Tests compare on-screen
 * prices with those stored orders for address choice, per-shop notes, coupons, buy-now quantity
 * and unpaid payment choices.
 */
package com.dalvanix.app.activity

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.fragment.FifthFragment
import com.dalvanix.app.globle.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import q.rorbin.badgeview.QBadgeView
import shopserver.ShopServer
import shopserver.Store

class ShoppingActivityTest : AppTest() {
    private val phone = "13800000001"

    private fun cart(uid: String, vararg combos: String) = combos.forEach {
        post("shoppingCart/save", "regUserId" to uid, "goodsId" to it.substringBefore("k"), "commboId" to it, "goodsNumber" to 1)
    }

    /**
     * Builds the confirm-order screen from whatever intent the previous screen started, so its
     * extras are the ones the app itself sent.
     */
    private fun start(i: Intent): ShoppingActivity = Robolectric.buildActivity(ShoppingActivity::class.java, i).setup().get()

    /** Selects the whole cart on the cart screen and checks out, as the user does. */
    private fun checkout(): ShoppingActivity {
        val c = open(ShopcartActivity::class.java)
        idleUntil("cart") { c.findViewById<ViewGroup>(R.id.listView).childCount > 0 }
        c.findViewById<View>(R.id.checkBox).performClick()
        c.findViewById<View>(R.id.text_pay).performClick()
        return start(shadowOf(c).nextStartedActivity)
    }

    /**
     * The newest popup window shown anywhere in the application; it is used for the spec picker,
     * the coupon list and the pay chooser.
     */
    private fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /**
     * Child i of the confirm screen's shop list; with two shops, row 0 holds the first and row 1
     * the second.
     */
    private fun shopRow(s: ShoppingActivity, i: Int) = s.findViewById<ViewGroup>(R.id.recyclerView).getChildAt(i)

    /**
     * Reads the private store field of the ShopServer object by reflection and returns its orders,
     * so assertions see what was saved rather than what the screen shows.
     */
    private fun orders() = (ShopServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(ShopServer) as Store).orders

    /**
     * Waits for the default address to show before tapping buy, because buying without an address
     * is refused, then waits for the order-placed toast.
     */
    private fun buy(s: ShoppingActivity) {
        idleUntil("address") { s.findViewById<TextView>(R.id.text_name).text == "张三" }
        ShadowToast.reset() // an earlier order's 下单成功 would end the wait before this order's reply and its pay chooser
        s.findViewById<View>(R.id.text_buy).performClick()
        idleUntilToast("下单成功")
    }

    /** Picks the first size and colour on the product page and confirms, for the cart or to buy now. */
    private fun product(goods: String, buyNow: Boolean = false, count: Int = 1): Intent? {
        // Each call builds a fresh product page for the goods id with its first image path, and
        // destroys it once the started intent has been read.
        val c = Robolectric.buildActivity(ProductDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            ProductDetailActivity::class.java).putExtra("id", goods).putExtra("img", "/upload/goods/${goods}_1.jpg")).setup()
        val p = c.get()
        idleUntil("product") { p.findViewById<TextView>(R.id.text_title).text.isNotEmpty() }
        p.findViewById<View>(if (buyNow) R.id.text_buy else R.id.text_addcart).performClick()
        val pop = popup().contentView
        // Clicks the views that the adapters make for position 0 of the size and colour grids,
        // selecting the first option of each.
        for (g in listOf(R.id.gvSize, R.id.gvColor)) pop.findViewById<GridView>(g).let { it.adapter.getView(0, null, it).performClick() }
        // The quantity starts at one, so count 2 means a single increase; the buy-now test
        // confirms quantity 2.
        repeat(count - 1) { pop.findViewById<View>(R.id.text_increase).performClick() }
        pop.findViewById<View>(R.id.text_sure).performClick()
        // Only the cart path waits for the added toast; buy now returns its started intent
        // straight away.
        if (!buyNow) idleUntilToast("加入成功")
        val next = shadowOf(p).nextStartedActivity
        c.pause().stop().destroy()
        return next
    }

    @Test
    fun issueExample() {
        val login = open(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.edit_phone).setText(phone)
        login.findViewById<View>(R.id.text_getcode).performClick()
        idleUntilToast("验证码已发送")
        login.findViewById<EditText>(R.id.edit_code).setText(ShopServer.lastSmsCode(phone))
        login.findViewById<View>(R.id.text_login).performClick()
        idleUntil("main") { shadowOf(login).peekNextStartedActivity() != null }
        val m = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        product("g1")
        product("g3")
        idleUntil("badge 2") { m.findViewById<TextView>(R.id.text_count).text == "2" }
        addAddress(App.pref.pid)
        m.findViewById<View>(R.id.rb_03).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val cart = m.supportFragmentManager.fragments.first { it.javaClass.simpleName == "ThirdFragment" }.view!!
        idleUntil("cart") { cart.findViewById<ViewGroup>(R.id.listView).childCount > 0 }
        cart.findViewById<View>(R.id.checkBox).performClick()
        cart.findViewById<View>(R.id.text_pay).performClick()
        buy(start(shadowOf(m).nextStartedActivity))
        // Buying empties the server cart, so the main screen's badge drops from 2 to 0.
        idleUntil("badge 0") { m.findViewById<TextView>(R.id.text_count).text == "0" }
        // Status 1 lists the orders left unpaid; the unpaid-choices test finds state 1 stored for
        // both of its orders.
        val pending = open(OrderActivity2::class.java, Bundle().apply { putString("status", "1") })
        idleUntil("pending orders") { screenText(pending).contains("轻跑男子跑步鞋") && screenText(pending).contains("经典男子板鞋") }
        m.findViewById<View>(R.id.rb_05).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val me = m.supportFragmentManager.fragments.first { it is FifthFragment }.view!!.findViewById<ViewGroup>(R.id.rl_001)
        idleUntil("pending count 2") { (0 until me.childCount).any { (me.getChildAt(it) as? QBadgeView)?.contentDescription == "2" } }
    }

    @Test
    fun placesCartOrderWithDefaultAddressAndNotes() {
        val uid = loginAs(phone)
        addAddress(uid)
        cart(uid, "g1k1", "g3k1")
        val s = checkout()
        buy(s.also { idleUntil("address") { it.findViewById<TextView>(R.id.text_address).text == "浙江省杭州市文三路1号" } }.also {
            // 336.00 is the sum of the two per-shop order totals asserted below: 199 + 137.
            assertEquals("￥336.00", it.findViewById<TextView>(R.id.text_final_price).text)
            // The note goes on the second shop's row, so only the second order carries it.
            shopRow(it, 1).findViewById<EditText>(R.id.edit_message).setText("周末送")
        })
        assertEquals(listOf("" to 199.0, "周末送" to 137.0), orders().map { it.message to it.totalPrice })
        assertTrue(post("user/selectManyToMany", "regUserId" to uid).getJSONArray("list").isEmpty())
        // Cancelling the pay chooser still opens the new order's detail, keyed by its order
        // number, and closes the confirm screen.
        popup().contentView.findViewById<View>(R.id.pay_cancel).performClick()
        val next = shadowOf(s).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, next.component!!.className)
        assertEquals(ShopServer.orderNumbers(phone).last(), next.getStringExtra("recordNum"))
        assertTrue(s.isFinishing)
    }

    @Test
    fun checksAddressAndTakesAnother() {
        val uid = loginAs(phone)
        cart(uid, "g3k1")
        val s = checkout()
        // With no address saved, the screen says so on arrival, and buy is refused with a second
        // message.
        idleUntilToast("请添加收货地址")
        s.findViewById<View>(R.id.text_buy).performClick()
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast())
        s.findViewById<View>(R.id.ll_info).performClick()
        val pick = shadowOf(s).nextStartedActivityForResult
        assertEquals(AddressListActivity::class.java.name to 1, pick.intent.component!!.className to pick.intent.getIntExtra("flag", 0))
        val id = addAddress(uid)
        // Feeds back an address the way the list would, with result code 5 and the new address id;
        // the stored order must then hold the full address with the province that this extra
        // lacks.
        shadowOf(s).receiveResult(pick.intent, 5, Intent().putExtra("name", "张三").putExtra("address", "杭州市文三路1号").putExtra("phone", phone)
            .putExtra("provinceId", "33").putExtra("cityId", "3301").putExtra("postage", "0").putExtra("addressId", id))
        buy(s)
        assertEquals("浙江省杭州市文三路1号", orders().single().userAddress)
    }

    @Test
    fun choosesCoupon() {
        val uid = loginAs(phone)
        addAddress(uid)
        cart(uid, "g1k1")
        val s = checkout()
        idleUntil("address") { s.findViewById<TextView>(R.id.text_name).text == "张三" }
        shopRow(s, 0).findViewById<View>(R.id.ll_coupons).performClick()
        // Before any coupon is received, tapping the coupon row gives a toast instead of a list.
        idleUntilToast("没有可用优惠券")
        post("discountCoupon/receiveCoupon", "regUserId" to uid, "discountCouponId" to "cp1")
        shopRow(s, 0).findViewById<View>(R.id.ll_coupons).performClick()
        idleUntil("coupons") { popup()?.contentView?.findViewById<View>(R.id.coupon_list) != null }
        val list = popup().contentView.findViewById<android.widget.ListView>(R.id.coupon_list)
        list.adapter.getView(0, null, list).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // 189.00 is the 199 total of g1's order less the 10 off, which the stored couponAmount and
        // totalPrice below confirm.
        assertEquals("￥189.00", s.findViewById<TextView>(R.id.text_final_price).text)
        assertEquals("满100减10", shopRow(s, 0).findViewById<TextView>(R.id.text_coupons).text)
        buy(s)
        assertEquals(10.0 to 189.0, orders().single().let { it.couponAmount to it.totalPrice })
    }

    @Test
    fun buysNowFromProductPage() {
        val uid = loginAs(phone)
        addAddress(uid)
        val i = product("g3", buyNow = true, count = 2)!!
        // Buy now reaches the confirm screen with flag 2, where the cart path uses flag 1.
        assertEquals(2, i.getIntExtra("flag", 0))
        val s = start(i)
        idleUntil("address") { s.findViewById<TextView>(R.id.text_name).text == "张三" }
        assertEquals("￥266.00", s.findViewById<TextView>(R.id.text_final_price).text)
        buy(s)
        // The stored order keeps the single combo with quantity 2, not two separate lines.
        assertEquals(listOf("g3k1" to 2), orders().single().lines.map { it.combo.id to it.quantity })
    }

    @Test
    fun unpaidChoicesLeaveOrderPending() {
        val uid = loginAs(phone)
        addAddress(uid)
        cart(uid, "g1k1")
        val s = checkout()
        buy(s)
        popup().contentView.findViewById<View>(R.id.pay_wechat).performClick()
        settle()
        assertFalse(s.isFinishing)
        cart(uid, "g3k1")
        val s2 = checkout()
        buy(s2)
        // alipayAnswersUnpaid is set before the Alipay choice so that the choice comes back
        // unpaid; the screen then finishes and opens the order detail.
        alipayAnswersUnpaid()
        popup().contentView.findViewById<View>(R.id.pay_alipay).performClick()
        idleUntil("order screen") { s2.isFinishing }
        assertEquals(OrderDetailActivity::class.java.name, shadowOf(s2).nextStartedActivity.component!!.className)
        // Both orders stay in state 1, the same value that the pending-orders filter uses.
        assertEquals(listOf(1, 1), orders().map { it.state })
    }

    @Test
    fun reboundShopRowCountsItsOwnProducts() {
        val uid = loginAs(phone)
        addAddress(uid)
        // g1k1 and g1k2 both belong to goods g1 and share one shop row, and g3k1 makes the second,
        // so the counts are 2 and 1.
        cart(uid, "g1k1", "g1k2", "g3k1")
        val s = checkout()
        idleUntil("address") { s.findViewById<TextView>(R.id.text_name).text == "张三" }
        val rv = s.findViewById<RecyclerView>(R.id.recyclerView)
        // A row bound to one shop, then rebound to the other (recycled, or rebound after notifyItemChanged).
        fun count(vararg shops: Int) = rv.adapter!!.createViewHolder(rv, 0).also { h -> shops.forEach { rv.adapter!!.bindViewHolder(h, it) } }
            .itemView.findViewById<TextView>(R.id.text_count).text.toString()
        // Binding shop 1 then shop 0 must show shop 0's two items, and the reverse must show shop
        // 1's one, so a rebind replaces the count instead of adding to the previous one.
        assertEquals(listOf("共2件商品  小计: ", "共1件商品  小计: "), listOf(count(1, 0), count(0, 1)))
    }
}
