/*
 * Tests the home tab: the banner, the hot strip and recommended sections, category shortcuts,
 * search and store locator, shortcuts that need a login, QR scanning, and pull to refresh. Each
 * test opens MainActivity, keeps it in a, and reads the intent of the last activity it started
 * through Robolectric's shadow. Data comes from the test server, so list checks wait with
 * idleUntil before tapping.
 */
package com.dalvanix.app.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import com.acker.simplezxing.activity.CaptureActivity
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.activity.*
import com.jcodecraeer.xrecyclerview.XRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer

class FirstFragmentTest : AppTest() {
    /**
     * Set by home(). next() and nextName() read from it, so every test must call home() first.
     */
    private lateinit var a: MainActivity

    private fun home(): MainActivity = open(MainActivity::class.java).also { a = it }

    /**
     * Robolectric hands out each started intent once, so every call returns a later intent. Two
     * reads after one click would not see the same intent.
     */
    private fun next(): Intent = shadowOf(a).nextStartedActivity

    private fun nextName() = next().component?.className

    @Test
    fun bannerOpensPromotionOrLink() {
        home()
        // The banner pager is the first child of ad_view. It needs at least two pages, because the
        // first must open a promotion and the second a web link.
        val pager = a.findViewById<ViewGroup>(R.id.ad_view).getChildAt(0) as ViewGroup
        idleUntil("banner") { pager.childCount >= 2 }
        pager.getChildAt(0).performClick()
        val promo = next()
        assertEquals(ActivityProductActivity::class.java.name, promo.component?.className)
        assertEquals("p1", promo.getStringExtra("id"))
        pager.getChildAt(1).performClick()
        val web = next()
        assertEquals(WebActivity::class.java.name, web.component?.className)
        assertEquals("https://www.example.com/", web.getStringExtra("url"))
        assertEquals(1, web.getIntExtra("flag", 0))
    }

    @Test
    fun hotAndRecommendedListsOpenProductsAndMore() {
        home()
        val list = a.findViewById<XRecyclerView>(R.id.recyclerview)
        val hotStrip = a.findViewById<View>(R.id.recyclerView01)
        idleUntil("hot strip") { texts(hotStrip).contains("轻跑男子跑步鞋") }
        tap(hotStrip, "轻跑男子跑步鞋")
        val hot = next()
        assertEquals(ProductDetailActivity::class.java.name, hot.component?.className)
        assertEquals("g1", hot.getStringExtra("id"))
        assertEquals("/upload/goods/g1_1.jpg", hot.getStringExtra("img"))
        idleUntil("sections") { list.adapter!!.itemCount > 3 }
        // Only rows that have been laid out can be read or tapped, so the list is scrolled to
        // bring the first section into view.
        list.scrollToPosition(2)
        idleUntil("first section") { texts(list).contains("女子平底单鞋") }
        tap(list, "女子平底单鞋")
        assertEquals("g8", next().getStringExtra("id"))
        tap(list, "更多 >")
        val more = next()
        assertEquals(ClassifyAllProductActivity::class.java.name, more.component?.className)
        assertEquals("3", more.getStringExtra("type"))
        assertEquals(1, more.getIntExtra("flag", 0))
    }

    @Test
    fun opensAreasSearchAndStoreLocator() {
        home()
        // Images 01 and 02 open the category list with types 1 and 2, each with flag 1.
        for ((id, type) in listOf(R.id.image01 to "1", R.id.image02 to "2")) {
            a.findViewById<View>(id).performClick()
            val i = next()
            assertEquals(ClassifyAllProductActivity::class.java.name, i.component?.className)
            assertEquals(type, i.getStringExtra("type"))
            assertEquals(1, i.getIntExtra("flag", 0))
        }
        a.findViewById<View>(R.id.search).performClick()
        assertEquals(SearchActivity::class.java.name, nextName())
        a.findViewById<View>(R.id.tv_left).performClick()
        assertEquals(LocationActivity::class.java.name, nextName())
    }

    @Test
    fun shortcutsAndCouponCentreNeedLogin() {
        home()
        val entries = listOf(R.id.text_001 to SignActivity::class.java, R.id.text_002 to InviteActivity::class.java,
            R.id.text_003 to MyCouponActivity::class.java, R.id.text_004 to MyScoreActivity::class.java,
            R.id.image_coupon to AllCouponActivity::class.java)
        // Before login every shortcut leads to LoginActivity. After loginAs() the same clicks open
        // their own screens.
        for ((id, _) in entries) {
            a.findViewById<View>(id).performClick()
            assertEquals(LoginActivity::class.java.name, nextName())
        }
        loginAs()
        for ((id, cls) in entries) {
            a.findViewById<View>(id).performClick()
            assertEquals(cls.name, nextName())
        }
    }

    @Test
    fun scanAsksForCameraThenOpensScannedLink() {
        home()
        val camera = arrayOf(Manifest.permission.CAMERA)
        a.findViewById<View>(R.id.image_scan).performClick()
        // The first click only requests the camera permission. The test grants it and calls
        // onRequestPermissionsResult on the fragment with request code 1, which starts
        // CaptureActivity for a result.
        assertEquals(camera.toList(), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(a.application).grantPermissions(*camera)
        a.supportFragmentManager.fragments.first { it is FirstFragment }
            .onRequestPermissionsResult(1, camera, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val scan = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(CaptureActivity::class.java.name, scan.component?.className)
        // A RESULT_OK result opens its SCAN_RESULT in WebActivity with flag 1. The cancelled
        // result below shows its SCAN_RESULT as a toast instead.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "https://www.example.com/qr"))
        val web = next()
        assertEquals(WebActivity::class.java.name, web.component?.className)
        assertEquals("https://www.example.com/qr", web.getStringExtra("url"))
        assertEquals(1, web.getIntExtra("flag", 0))
        // The permission is already granted, so this click starts the scanner directly.
        a.findViewById<View>(R.id.image_scan).performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED,
            Intent().putExtra("SCAN_RESULT", "未识别"))
        assertEquals("未识别", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pullToRefreshReloadsHome() {
        val id = loginAs()
        home()
        val list = a.findViewById<XRecyclerView>(R.id.recyclerview)
        idleUntil("sections") { list.adapter!!.itemCount > 3 }
        list.scrollToPosition(2)
        idleUntil("sales") { screenText(a).contains("销量:150") }
        // Ordering two pieces of g8 through the API raises its sales figure from 150 to 152. The
        // new figure shows only after list.refresh() reloads the page.
        post("address/addAddress", "regUserId" to id, "consignee" to "张三", "phone" to "13800000001",
            "provinceId" to "33", "cityId" to "3301", "street" to "文三路1号")
        val address = post("address/getAddress", "regUserId" to id).getJSONArray("list").getJSONObject(0).getString("id")
        post("transaction/singleProductOrder", "regUserId" to id, "goodsId" to "g8", "commodityComboId" to "g8k1",
            "quantity" to 2, "addressId" to address)
        list.refresh()
        idleUntil("new sales") { screenText(a).contains("销量:152") }
    }

    @Test
    fun failedLoadClosesTheLoadingDialog() {
        // With the server stopped, the home request fails, and the loading dialog must still be
        // dismissed.
        ShopServer.stop()
        home()
        idleUntil("loading dialog closed") { ShadowDialog.getLatestDialog()?.isShowing == false }
    }
}
