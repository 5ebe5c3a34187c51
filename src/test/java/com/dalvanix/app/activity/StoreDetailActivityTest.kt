/*
 * Opens a store page from g3's product page and checks that it lists only that shop's goods, that
 * its banner links out to a web page, and that recreating the page keeps the same shop; the
 * all-products area, by contrast, lists every shop's goods.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class StoreDetailActivityTest : AppTest() {
    /** The store page that g3's product page opens, once it lists its shop's goods. */
    private fun storeOfProduct(): ActivityController<StoreDetailActivity> {
        loginAs()
        val p = open(ProductDetailActivity::class.java, Bundle().apply { putString("id", "g3"); putString("img", "/upload/goods/g3_1.jpg") })
        idleUntil("detail") { p.findViewById<TextView>(R.id.text_title).text == "经典男子板鞋" }
        p.findViewById<View>(R.id.text_store).performClick()
        val c = Robolectric.buildActivity(StoreDetailActivity::class.java, shadowOf(p).nextStartedActivity).setup()
        idleUntil("shop goods") { screenText(c.get()).contains("男子帆布鞋") }
        return c
    }

    @Test
    fun storeOfProductListsItsGoodsAndBannerLink() {
        val s = storeOfProduct().get()
        // The running shoe belongs to another shop, so its absence shows that the list is filtered
        // by shop.
        assertFalse(screenText(s).contains("轻跑男子跑步鞋"))
        // The banner's first child is the pager; clicking its first page starts a screen that
        // carries the link in its url extra.
        val pager = s.findViewById<ViewGroup>(R.id.imageCycleView).getChildAt(0) as ViewGroup
        idleUntil("banner") { pager.childCount > 0 }
        pager.getChildAt(0).performClick()
        val link = shadowOf(s).nextStartedActivity
        assertEquals("https://www.example.com/", link.getStringExtra("url"))
        val w = Robolectric.buildActivity(WebActivity::class.java, link).setup().get()
        w.findViewById<View>(R.id.iv_left).performClick()
        assertTrue(w.isFinishing)
        // Back on the web page only finishes it; no other screen is started.
        assertNull(shadowOf(w).nextStartedActivity)
        s.findViewById<View>(R.id.iv_left).performClick()
        val area = open(ClassifyAllProductActivity::class.java, Bundle().apply { putString("type", "1"); putInt("flag", 1) })
        idleUntil("every shop's goods") { screenText(area).contains("轻跑男子跑步鞋") }
    }

    @Test
    fun recreatedStorePageKeepsItsShop() {
        val c = storeOfProduct()
        c.recreate()
        idleUntil("shop goods again") { screenText(c.get()).contains("男子帆布鞋") }
        // Settling lets any later load finish, so the check below also catches a reload that lost
        // the shop.
        settle()
        assertFalse(screenText(c.get()).contains("轻跑男子跑步鞋"))
    }
}
