/*
 * Drives the parcel-tracking screen against the test shop server. track opens LogisticsActivity
 * with a courier name and a tracking number as extras. One test ships a real order and checks the
 * steps shown; the other uses a number the server does not know and checks for a toast and an
 * empty list.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.view.ViewGroup
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import shopserver.ShopServer

class LogisticsActivityTest : AppTest() {

    private fun track(company: String, no: String) = open(LogisticsActivity::class.java, Bundle().apply {
        putString("logisticsName", company)
        putString("logisticsNum", no)
    })

    @Test
    fun showsTheStepsOfAShippedParcel() {
        val phone = "13800000001"
        val uid = loginAs(phone)
        val addressId = addAddress(uid)
        post("transaction/singleProductOrder", "regUserId" to uid, "goodsId" to "g3", "commodityComboId" to "g3k1",
            "quantity" to 1, "addressId" to addressId)
        // Only one order exists for this phone, so first() is the one just placed. Shipping it
        // under this number is what gives the tracking query steps to show.
        ShopServer.ship(ShopServer.orderNumbers(phone).first(), "顺丰速运", "SF1001")
        val a = track("顺丰速运", "SF1001")
        val rv = a.findViewById<ViewGroup>(R.id.recyclerView)
        idleUntil("steps") { rv.childCount == 2 }
        // Steps are expected newest first. Each row holds other texts too, so the step is taken as
        // the first text that starts with either prefix.
        assertEquals(listOf("快件运输中，正在派送", "【运动专营店】已发货，快件已揽收"),
            (0 until 2).map { texts(rv.getChildAt(it)).first { t -> t.startsWith("快件") || t.startsWith("【") } })
    }

    @Test
    fun toastsTheMessageForAnUnknownParcel() {
        val a = track("顺丰速运", "SF404")
        idleUntilToast("快递单号不存在或暂无物流信息")
        assertEquals(0, a.findViewById<ViewGroup>(R.id.recyclerView).childCount)
    }
}
