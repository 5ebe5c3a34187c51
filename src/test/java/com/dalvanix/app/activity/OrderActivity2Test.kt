/*
 * Opens the order list filtered to one status and checks that only orders in that state appear.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import shopserver.ShopServer

class OrderActivity2Test : AppTest() {
    private val phone = "13800000001"

    /**
     * Places one order of the goods' k1 combo and returns the first record number, which callers
     * treat as the order just placed.
     */
    private fun order(uid: String, addressId: String, goods: String): String {
        post("transaction/singleProductOrder", "regUserId" to uid, "goodsId" to goods, "commodityComboId" to goods + "k1",
            "quantity" to 1, "addressId" to addressId)
        return ShopServer.orderNumbers(phone).first()
    }

    @Test
    fun showsTheOrdersOfOneStatus() {
        val uid = loginAs(phone)
        val addressId = addAddress(uid)
        order(uid, addressId, "g1")
        // Only the g3 order (经典男子板鞋) is moved to state 2, which the screen titles 待发货. The g1
        // order keeps its initial state and must not be listed.
        ShopServer.setOrderState(order(uid, addressId, "g3"), 2)
        val a = open(OrderActivity2::class.java, Bundle().apply { putString("status", "2") })
        assertEquals("待发货", a.findViewById<TextView>(R.id.tv_center).text.toString())
        idleUntil("paid order") { screenText(a).contains("经典男子板鞋") }
        assertFalse(screenText(a).contains("轻跑男子跑步鞋"))
    }
}
