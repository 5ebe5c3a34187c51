/*
 * Checks the product list that is opened with a type and a flag. With type 1 and flag 1 it pages
 * through area products; with a category id and flag 2 it offers sort tabs. firstTitle reads
 * adapter position 1 because position 0 is the refresh row, and it yields null until that row is
 * laid out.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import shopserver.Combo
import shopserver.Goods
import shopserver.ShopServer
import shopserver.Store

class ClassifyAllProductActivityTest : AppTest() {
    private fun list(type: String, flag: Int) = open(ClassifyAllProductActivity::class.java,
        Bundle().apply { putString("type", type); putInt("flag", flag) })

    private fun firstTitle(a: ClassifyAllProductActivity) = a.findViewById<RecyclerView>(R.id.recyclerview)
        .findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.text_name)?.text

    @Test
    fun listsAreaProductsPageByPage() {
        // Nine extra goods are put into ShopServer's store by reflection, so there are enough
        // products for a second page.
        val store = ShopServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(ShopServer) as Store
        for (i in 1..9) store.goods["x$i"] = Goods("x$i", store.shops[0], "新款$i", "", "c111", listOf("1"), 0.0, i, 0L)
            .apply { combos += Combo("x${i}k1", this, "40", "黑", 50.0 + i, 99.0, 5) }
        val a = list("1", 1)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerview)
        // The list adapter holds a refresh row and a footer around the products.
        idleUntil("page 1") { rv.adapter!!.itemCount == 12 }
        // A count of 12 means ten products on the first page. Scrolling to the footer loads more,
        // and 14 means two more products arrived.
        assertEquals("更多商品", a.findViewById<TextView>(R.id.tv_center).text.toString())
        rv.smoothScrollToPosition(11)
        idleUntil("page 2") { rv.adapter!!.itemCount == 14 }
    }

    @Test
    fun sortsCategoryBySalesPriceAndDate() {
        val a = list("c1", 2)
        idleUntil("default order") { firstTitle(a) == "轻跑男子跑步鞋" }
        // text_03 is tapped twice and the first product changes each time, so that tab switches
        // between two orders on every tap.
        for ((tab, first) in listOf(R.id.text_04 to "经典男子板鞋", R.id.text_03 to "缓震男子篮球鞋", R.id.text_03 to "男子帆布鞋",
                R.id.text_01 to "轻跑男子跑步鞋", R.id.text_02 to "男子帆布鞋")) {
            a.findViewById<View>(tab).performClick()
            idleUntil("first $first") { firstTitle(a) == first }
        }
    }
}
