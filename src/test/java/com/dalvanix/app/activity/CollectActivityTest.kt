/*
 * Tests the favourites screen for a user who favourited g1 and g3 through the server before it
 * opened. Tapping a row opens the product page with the product's id and first image. A long press
 * reveals a delete layer whose button removes the favourite on the server. A view holder rebound
 * to another favourite must hide that layer again.
 */
package com.dalvanix.app.activity

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CollectActivityTest : AppTest() {
    private lateinit var uid: String

    private fun row(a: Activity, text: String) = listItem(a.findViewById<View>(R.id.recyclerview), text)

    private fun openFavourites(): CollectActivity {
        uid = loginAs()
        for (g in listOf("g1", "g3")) post("ecCollection/addAndRemove", "regUserId" to uid, "goodsId" to g, "type" to 1)
        val a = open(CollectActivity::class.java)
        idleUntil("favourites") { screenText(a).contains("经典男子板鞋") && screenText(a).contains("轻跑男子跑步鞋") }
        return a
    }

    @Test
    fun browsesFavouritesAndOpensOne() {
        val a = openFavourites()
        // The price is shown as a range with two decimals, next to the sales count.
        assertTrue(texts(row(a, "轻跑男子跑步鞋")).containsAll(listOf("￥199.00~219.00", "销量:120")))
        row(a, "轻跑男子跑步鞋").performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, next.component!!.className)
        assertEquals("g1", next.getStringExtra("id"))
        assertEquals("/upload/goods/g1_1.jpg", next.getStringExtra("img"))
    }

    @Test
    fun removesAFavouriteByLongPress() {
        val a = openFavourites()
        val r = row(a, "经典男子板鞋")
        r.performLongClick()
        assertEquals(View.VISIBLE, r.findViewById<View>(R.id.rl_del).visibility)
        r.findViewById<View>(R.id.image_del).performClick()
        idleUntil("removed") { !screenText(a).contains("经典男子板鞋") }
        assertTrue(screenText(a).contains("轻跑男子跑步鞋"))
        // After deleting the 经典男子板鞋 row, only g1 is left on the server.
        assertEquals(listOf("g1"), post("ecCollection/regIdAndGoods", "regUserId" to uid).getJSONArray("list").map { (it as com.alibaba.fastjson.JSONObject)["goodsId"] })
    }

    @Test
    fun reboundRowHidesTheDeleteLayer() {
        val a = openFavourites()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerview)
        // Positions are read from the rows on screen, so the hand-made holder is bound to the same
        // items.
        val (p3, p1) = listOf("经典男子板鞋", "轻跑男子跑步鞋").map { rv.getChildAdapterPosition(row(a, it)) }
        // A row long-pressed, then reused for another favourite as the list scrolls.
        val h = rv.adapter!!.createViewHolder(rv, rv.adapter!!.getItemViewType(p3))
        rv.adapter!!.bindViewHolder(h, p3)
        h.itemView.performLongClick()
        assertEquals(View.VISIBLE, h.itemView.findViewById<View>(R.id.rl_del).visibility)
        rv.adapter!!.bindViewHolder(h, p1)
        // Binding must reset rl_del; otherwise the long-pressed state would follow the holder to
        // the next favourite.
        assertEquals(View.GONE, h.itemView.findViewById<View>(R.id.rl_del).visibility)
    }
}
