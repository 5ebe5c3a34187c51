/*
 * Opens the promotion product list by promotion id. It checks that a product row opens its detail
 * page, and that an unknown id ends in the failure toast.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.view.View
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ActivityProductActivityTest : AppTest() {
    private fun promotion(id: String) = open(ActivityProductActivity::class.java, Bundle().apply { putString("id", id) })

    @Test
    fun listsPromotionProductsAndOpensOne() {
        val a = promotion("p1")
        idleUntil("promotion goods") { screenText(a).contains("女子轻量跑步鞋") }
        val found = ArrayList<View>()
        // The matched view is the product name; its parent is the row that is clicked, and the
        // detail screen gets that product's id.
        a.findViewById<View>(R.id.recyclerView).findViewsWithText(found, "女子轻量跑步鞋", View.FIND_VIEWS_WITH_TEXT)
        (found[0].parent as View).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, i.component?.className)
        assertEquals("g5", i.getStringExtra("id"))
    }

    @Test
    fun unknownPromotionToastsFailure() {
        // For an id the server doesn't know, the screen shows only the failure toast.
        promotion("p9")
        idleUntilToast("失败")
    }
}
