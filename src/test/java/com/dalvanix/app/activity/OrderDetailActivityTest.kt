/*
 * Tests the order detail screen through each order state: pending payment, payment attempts, a
 * WeChat pay result, confirming receipt, per-item refunds and parcel tracking. order puts combos
 * in the cart and checks them out on the test server. detail opens the screen and waits for the
 * expected status text. serverState and lines read the order back, the latter straight from the
 * server's private store by reflection. The states seen here are 1 unpaid, 2 paid and 5 complete,
 * and 6 for a line being refunded.
 */
package com.dalvanix.app.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.globle.App
import com.dalvanix.app.wxapi.WXPayEntryActivity
import com.othershe.nicedialog.BaseNiceDialog
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import shopserver.Store

class OrderDetailActivityTest : AppTest() {
    private val phone = "13800000001"

    /** One order of 经典男子板鞋 combos (g3k1: 129 + 8 postage), placed on the server from the cart as checkout does. */
    private fun order(vararg combos: String = arrayOf("g3k1")): String {
        val uid = loginAs(phone)
        val addressId = addAddress(uid)
        for (c in combos) post("shoppingCart/save", "regUserId" to uid, "goodsId" to "g3", "commboId" to c, "goodsNumber" to 1)
        // This takes the first shop's cart lines. All combos here are of g3, so they are checked
        // out together as one order.
        val cart = post("user/selectManyToMany", "regUserId" to uid).getJSONArray("list").getJSONObject(0).getJSONArray("shoppingCartList")
        post("transaction/productOrder", "regUserId" to uid, "shopCartIds" to cart.joinToString(",") { (it as JSONObject).getString("id") },
            "shopIds" to "s2", "addressId" to addressId)
        return ShopServer.orderNumbers(phone).first()
    }

    private fun detail(rn: String, status: String): OrderDetailActivity {
        val a = open(OrderDetailActivity::class.java, Bundle().apply { putString("recordNum", rn) })
        // Waiting for the status text ensures the detail has loaded before the caller reads any
        // other field.
        idleUntil(status) { text(a, R.id.text_order_status) == status }
        return a
    }

    private fun text(a: OrderDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun serverState(rn: String) = post("transaction/findOrderDetail", "recordNum" to rn).getJSONObject("result").getIntValue("state")

    /**
     * single() fails unless exactly one order exists, which holds because each test places one.
     */
    private fun lines() = (ShopServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(ShopServer) as Store)
        .orders.single().lines

    @Test
    fun showsAPendingOrder() {
        val rn = order()
        val a = detail(rn, "等待买家付款")
        // The total of 129, plus postage of 8, minus a discount of 0, gives the actual price of
        // 137.
        assertEquals(listOf("￥129.00", "+ ￥8.00", "- ￥0.00", "￥137.00", "订单编号: $rn", "付款"),
            listOf(R.id.text_total, R.id.text_postage, R.id.text_discount, R.id.text_actual, R.id.text_order_no, R.id.text_pay).map { text(a, it) })
        assertEquals("收货地址: 浙江省杭州市文三路1号", text(a, R.id.text_address))
        // The logistics entry stays hidden while the order is unpaid.
        assertFalse(a.findViewById<View>(R.id.text_logistics).isShown)
        idleUntil("item") { screenText(a).contains("经典男子板鞋|颜色: 白 , 尺码: 39") }
        // Clicking the order number copies it to the clipboard.
        a.findViewById<View>(R.id.text_order_no).performClick()
        assertEquals(rn, (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun paymentWithoutPaymentAppsLeavesOrderUnpaid() {
        val rn = order()
        val a = detail(rn, "等待买家付款")
        // Each pass opens the pay popup and picks one method, and settle lets its work finish
        // before the next pass. After both passes the server must still hold state 1 and the
        // status must be unchanged.
        alipayAnswersUnpaid()
        for (way in listOf(R.id.pay_wechat, R.id.pay_alipay)) {
            a.findViewById<View>(R.id.text_pay).performClick()
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(way).performClick()
            settle()
        }
        assertEquals(1, serverState(rn))
        assertEquals("等待买家付款", text(a, R.id.text_order_status))
    }

    @Test
    fun prepayIdComesFromTheShopServer() {
        val rn = order()
        val a = detail(rn, "等待买家付款")
        // The expected id is 'wx' followed by the order's commonId; for example, a commonId of abc
        // gives wxabc.
        a.getPrePayId()
        val unit = post("transaction/findOrderDetail", "recordNum" to rn).getJSONObject("result").getString("commonId")
        // prepayId is private, so it is read by reflection until the reply has set it.
        val prepayId = OrderDetailActivity::class.java.getDeclaredField("prepayId").apply { isAccessible = true }
        idleUntil("prepay id") { prepayId.get(a) == "wx$unit" }
    }

    @Test
    fun weChatPayResultReloadsTheOrder() {
        val rn = order()
        val a = detail(rn, "等待买家付款")
        ShopServer.setOrderState(rn, 2) // the server learns of the payment from WeChat
        val app = RuntimeEnvironment.getApplication()
        // Sends a pay response with errCode 0 the way WeChat would, addressed to
        // WXPayEntryActivity. The send only records a started intent, which is launched below.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXPayEntryActivity::class.java.name
            content = "weixin://sendresp?appid=" + App.WX_APP_ID
            token = "com.tencent.mm.openapi.token"
            bundle = Bundle().also { b -> PayResp().apply { errCode = 0 }.toBundle(b) }
        })
        // WeChat marks its own intents with this token; the SDK's sender leaves it to WeChat.
        val intent = shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        // The entry activity handles the response and finishes at once. The open detail screen
        // must then reload and show the paid status.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup().get().isFinishing)
        idleUntil("reloaded") { text(a, R.id.text_order_status) == "等待卖家发货" }
        assertEquals("联系卖家", text(a, R.id.text_pay))
    }

    @Test
    fun confirmsReceiptOfAShippedOrder() {
        val rn = order()
        ShopServer.ship(rn, "顺丰速运", "SF1001")
        val a = detail(rn, "卖家已发货")
        // For a shipped order, the action button asks in a dialog before confirming receipt.
        a.findViewById<View>(R.id.text_pay).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Only the question ending in '?' is compared, so the buttons and other dialog texts are
        // ignored.
        assertEquals(listOf("确认收货?"), texts(dialog.window!!.decorView).filter { it.endsWith("?") })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("reloaded") { text(a, R.id.text_order_status) == "订单完成" }
        // Confirming moves the order to state 5 and hides the action button.
        assertEquals(5, serverState(rn))
        assertFalse(a.findViewById<View>(R.id.text_pay).isShown)
    }

    @Test
    fun refundsEachItemWithItsOwnReason() {
        // Two g3 combos make two order lines. Once the order is complete (state 5), each line gets
        // its own refund label.
        val rn = order("g3k1", "g3k2")
        ShopServer.setOrderState(rn, 5)
        val a = detail(rn, "订单完成")
        idleUntil("refund labels") { a.findViewById<ViewGroup>(R.id.recyclerView).childCount == 2 }
        // Opens the refund-reasons dialog for one item and returns its view once the dialog
        // fragment has one.
        fun reasons(item: Int = 0): ViewGroup {
            a.findViewById<ViewGroup>(R.id.recyclerView).getChildAt(item).findViewById<View>(R.id.text_refund).performClick()
            idleUntil("reasons") { a.supportFragmentManager.fragments.any { it is BaseNiceDialog && it.view != null } }
            return a.supportFragmentManager.fragments.first { it is BaseNiceDialog }.view as ViewGroup
        }
        // Confirming with no reason chosen is refused with a toast.
        reasons().findViewById<View>(R.id.text_sure).performClick()
        idleUntilToast("请选择退款原因")
        val d = reasons()
        val list = d.findViewById<ListView>(R.id.listView)
        assertEquals(listOf("我不想买了", "信息填写错误,重新拍", "买家缺货", "其他原因"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        // Picks 买家缺货, the third reason.
        list.adapter.getView(2, null, list).performClick()
        d.findViewById<View>(R.id.text_sure).performClick()
        idleUntil("refunding") { text(a, R.id.text_order_status) == "等待卖家退款" && screenText(a).contains("退款中") }
        // Clears earlier toasts so the wait below can only match a new one.
        ShadowToast.reset()
        // The second item's dialog must start with no reason chosen, so the first item's choice is
        // not carried over.
        reasons(1).findViewById<View>(R.id.text_sure).performClick()
        idleUntilToast("请选择退款原因")
        // Only the first line moves to state 6 with its reason; the second keeps state 5 and an
        // empty reason.
        assertEquals(listOf(6 to "买家缺货", 5 to ""), lines().map { it.state to it.reason })
    }

    @Test
    fun tracksTheParcel() {
        val rn = order()
        ShopServer.ship(rn, "顺丰速运", "SF1001")
        val a = detail(rn, "卖家已发货")
        a.findViewById<View>(R.id.text_logistics).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(LogisticsActivity::class.java.name, next.component!!.className)
        // The courier name and tracking number are passed on as the extras LogisticsActivity
        // reads.
        assertEquals("顺丰速运" to "SF1001", next.getStringExtra("logisticsName") to next.getStringExtra("logisticsNum"))
    }
}
