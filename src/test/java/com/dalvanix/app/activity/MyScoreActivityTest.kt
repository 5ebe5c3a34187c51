/*
 * Earns points in two ways, a sign-in and a confirmed purchase. It then checks that the points
 * screen shows the total and one history row for each.
 */
package com.dalvanix.app.activity

import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertTrue
import org.junit.Test
import shopserver.ShopServer

class MyScoreActivityTest : AppTest() {

    @Test
    fun showsPointsHistoryAndTotal() {
        val uid = loginAs()
        post("user/attendance", "regUserId" to uid)
        post("address/addAddress", "regUserId" to uid, "consignee" to "张三", "phone" to "13900000000", "provinceId" to "33", "cityId" to "3301", "street" to "文三路1号")
        val addressId = post("address/getAddress", "regUserId" to uid).getJSONArray("list").getJSONObject(0).getString("id")
        val order = post("transaction/singleProductOrder", "regUserId" to uid, "goodsId" to "g1", "commodityComboId" to "g1k1", "quantity" to 1,
            "addressId" to addressId).getString("recordNum")
        ShopServer.ship(order, "顺丰速运", "SF1001")
        post("transaction/confirmReceiving", "regUserId" to uid, "recordNum" to order)
        val a = open(MyScoreActivity::class.java)
        // The total of 24 is the 19 points for the confirmed purchase plus 5 for signing in.
        idleUntil("points") { a.findViewById<TextView>(R.id.text_total).text.toString() == "24" && screenText(a).contains("签到奖励") }
        val s = screenText(a)
        // Each pair is a row title and its signed points. The regex expects the title, a
        // yyyy-MM-dd HH:mm time and the points as consecutive texts separated by '|', with the '+'
        // escaped.
        for (row in listOf("购买商品", "\\+19", "签到奖励", "\\+5").chunked(2)) assertTrue(s, Regex(row[0] + "\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\|" + row[1]).containsMatchIn(s))
    }
}
