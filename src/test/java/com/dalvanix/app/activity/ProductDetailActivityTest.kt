/*
 * Tests the product page: its details and pictures, the combo popup for size, colour and count,
 * adding to the cart, buying now, collecting, sharing and the login gate, plus two cases of
 * recycled views. The field a holds the activity in use, and click, nextName and the popup helpers
 * act on it. Popup content comes from the application's latest popup window, so the helpers see
 * whichever popup the last click opened.
 */
package com.dalvanix.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import com.alibaba.fastjson.JSONArray
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.globle.App
import com.dalvanix.app.http.HttpApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ProductDetailActivityTest : AppTest() {
    private lateinit var a: ProductDetailActivity

    /**
     * Opens the product with its id and main image path, stores it in a, and waits for the title,
     * which shows the detail reply has been applied.
     */
    private fun product(id: String) = open(ProductDetailActivity::class.java, Bundle().apply { putString("id", id); putString("img", "/upload/goods/${id}_1.jpg") })
        .also { p -> a = p; idleUntil("detail") { p.findViewById<TextView>(R.id.text_title).text.isNotEmpty() } }

    private fun click(id: Int) = a.findViewById<View>(id).performClick()

    private fun nextName() = shadowOf(a).nextStartedActivity?.component?.className

    private fun popup(): View = shadowOf(a.application).latestPopupWindow.contentView

    private fun popupText(id: Int) = popup().findViewById<TextView>(id).text.toString()

    /**
     * The size tap is settled before the colour tap so the colour grid reflects the chosen size.
     */
    private fun pick(size: String, colour: String) {
        idleUntil("sizes") { texts(popup()).contains(size) }
        tap(popup().findViewById(R.id.gvSize), size)
        settle()
        tap(popup().findViewById(R.id.gvColor), colour)
    }

    @Test
    fun showsDetailAndZoomsPictures() {
        product("g1")
        val s = screenText(a)
        // g1 is listed at 199.00-219.00 across its combos, with 299.00 also shown and free postage
        // (包邮).
        for (t in listOf("轻跑男子跑步鞋", "￥199.00-219.00", "￥299.00", "包邮", "销量: 120", "轻跑男子跑步鞋，透气舒适，轻便耐穿。")) assertTrue(t, s.contains(t))
        val pager = a.findViewById<ViewGroup>(R.id.imageCycleView).getChildAt(0) as ViewGroup
        idleUntil("pictures") { pager.childCount > 0 }
        pager.getChildAt(0).performClick()
        // Tapping the first picture adds a zoom fragment under the tag 'tag'.
        idleUntil("zoom") { a.supportFragmentManager.findFragmentByTag("tag") != null }
        // g3 is not free to post and shows 8.00. product replaces a, so any later call would act
        // on the g3 page.
        assertEquals("￥8.00", product("g3").findViewById<TextView>(R.id.text_postage).text.toString())
    }

    @Test
    fun recommendsOtherProductsEachWithItsOwnChoice() {
        val uid = loginAs()
        // Built by hand instead of with product so that its controller can be paused, stopped and
        // later restarted.
        val first = Robolectric.buildActivity(ProductDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(),
            ProductDetailActivity::class.java).putExtra("id", "g1").putExtra("img", "/upload/goods/g1_1.jpg")).setup()
        a = first.get()
        idleUntil("detail") { a.findViewById<TextView>(R.id.text_title).text.isNotEmpty() }
        click(R.id.ll_combo)
        // On g1, size 41 in white is combo g1k4 at 219.
        pick("41", "白")
        popup().findViewById<View>(R.id.text_sure).performClick()
        val guess = a.findViewById<View>(R.id.recyclerView2)
        idleUntil("guess you like") { texts(guess).contains("经典男子板鞋") }
        // Opening the recommended g3 starts a second product page, and the first page is stopped
        // as it would be behind it.
        tap(guess, "经典男子板鞋")
        val i = shadowOf(a).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, i.component?.className)
        assertEquals("g3", i.getStringExtra("id"))
        first.pause().stop()
        val second = Robolectric.buildActivity(ProductDetailActivity::class.java, i).setup()
        a = second.get()
        idleUntil("second detail") { a.findViewById<TextView>(R.id.text_title).text == "经典男子板鞋" }
        click(R.id.text_addcart)
        // On g3, size 40 in white is combo g3k2, which must reach the cart.
        pick("40", "白")
        popup().findViewById<View>(R.id.text_sure).performClick()
        idleUntilToast("加入成功")
        assertEquals("g3k2", post("user/selectManyToMany", "regUserId" to uid).getJSONArray("list").getJSONObject(0)
            .getJSONArray("shoppingCartList").getJSONObject(0).getString("commboId"))
        second.pause().stop().destroy()
        // Back on the first page, its own earlier choice must still hold. Buying sends g1k4, and
        // the shared App.tempData holds 41, white and 219.0, not the g3 choice.
        a = first.restart().resume().get()
        click(R.id.text_buy)
        val buy = shadowOf(a).nextStartedActivity
        assertEquals("g1k4", buy.getStringExtra("comboId"))
        assertEquals(listOf("41", "白", "219.0"), App.tempData.shopcartList[0].selectproduct!![0].let { listOf(it.size, it.color, it.price.toString()) })
        click(R.id.ll_combo)
        // The popup must list g1's sizes 40, 41 and 42; empty cells are ignored.
        idleUntil("its own sizes") { texts(popup().findViewById(R.id.gvSize)).filter { it.isNotEmpty() } == listOf("40", "41", "42") }
    }

    @Test
    fun productWithNoComboOffersNoSize() {
        product("g1")
        // Feeds the detail reply into onSuccess again, this time with an empty commbo array, as if
        // the product had no combos.
        a.onSuccess(post("stickGoods/goodsDetail", "goodsId" to "g1").fluentPut("commbo", JSONArray()).toJSONString(), HttpApi.PRODUCTDETAIL)
        click(R.id.ll_combo)
        // With no combos, both the size grid and the colour grid are empty.
        assertEquals(listOf(0, 0), listOf(R.id.gvSize, R.id.gvColor).map { popup().findViewById<GridView>(it).adapter.count })
    }

    @Test
    fun choosesSizeColourAndCount() {
        product("g1")
        click(R.id.ll_combo)
        pick("41", "白")
        // Size 41 in white sets the price to 219.00 and the stock to 6.
        assertEquals("￥219.00", popupText(R.id.text_price))
        assertEquals("库存6件", popupText(R.id.text_stock))
        // Reducing at 1 keeps the count at 1, and one increase makes it 2.
        popup().findViewById<View>(R.id.text_reduce).performClick()
        assertEquals("1", popupText(R.id.text_count))
        popup().findViewById<View>(R.id.text_increase).performClick()
        assertEquals("2", popupText(R.id.text_count))
        popup().findViewById<View>(R.id.text_sure).performClick()
        // Confirming writes the choice into the combo line on the page.
        assertEquals("尺码:41 , 颜色:白", a.findViewById<TextView>(R.id.text_combo).text.toString())
    }

    @Test
    fun addsChosenComboToCart() {
        val id = loginAs()
        product("g1")
        click(R.id.text_addcart)
        // Size 40 in black is combo g1k1; with one increase, the cart line holds 2.
        pick("40", "黑")
        popup().findViewById<View>(R.id.text_increase).performClick()
        popup().findViewById<View>(R.id.text_sure).performClick()
        idleUntilToast("加入成功")
        val line = post("user/selectManyToMany", "regUserId" to id).getJSONArray("list").getJSONObject(0)
            .getJSONArray("shoppingCartList").getJSONObject(0)
        assertEquals("g1k1", line.getString("commboId"))
        assertEquals(2, line.getIntValue("goodsNumber"))
    }

    @Test
    fun refusesMissingChoiceSoldOutColourAndOverStock() {
        loginAs()
        product("g2")
        click(R.id.text_addcart)
        // Confirming with nothing chosen is refused.
        popup().findViewById<View>(R.id.text_sure).performClick()
        assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast())
        // 白蓝 is sold out in size 41, so tapping it chooses nothing and confirming is refused
        // again.
        pick("41", "白蓝")
        ShadowToast.reset()
        popup().findViewById<View>(R.id.text_sure).performClick()
        assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast())
        tap(popup().findViewById(R.id.gvColor), "黑红")
        assertEquals("库存4件", popupText(R.id.text_stock))
        // 黑红 has a stock of 4. Four increases from 1 ask for 5, which is refused with 库存不足.
        repeat(4) { popup().findViewById<View>(R.id.text_increase).performClick() }
        popup().findViewById<View>(R.id.text_sure).performClick()
        idleUntilToast("库存不足")
    }

    @Test
    fun buysNowWithChosenCombo() {
        loginAs()
        product("g1")
        click(R.id.text_buy)
        pick("42", "白")
        popup().findViewById<View>(R.id.text_sure).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(ShoppingActivity::class.java.name, i.component?.className)
        // Buy now passes flag 2 with the product id, combo g1k6 (size 42, white) and a count of 1.
        // It also puts the product's shop into App.tempData.
        assertEquals(2, i.getIntExtra("flag", 0))
        assertEquals("g1", i.getStringExtra("id"))
        assertEquals("g1k6", i.getStringExtra("comboId"))
        assertEquals(1, i.getIntExtra("count", 0))
        assertEquals("官方旗舰店", App.tempData.shopcartList[0].name)
    }

    @Test
    fun collectsAndUncollects() {
        val id = loginAs()
        product("g1")
        val collect = a.findViewById<TextView>(R.id.text_collect)
        collect.performClick()
        idleUntil("collected") { collect.text == "已收藏" }
        assertEquals("g1", post("ecCollection/regIdAndGoods", "regUserId" to id).getJSONArray("list").getJSONObject(0).getString("goodsId"))
        collect.performClick()
        idleUntil("uncollected") { collect.text == "收藏" }
        // Uncollecting removes the entry from the server.
        assertEquals(0, post("ecCollection/regIdAndGoods", "regUserId" to id).getJSONArray("list").size)
    }

    @Test
    fun shareNeedsWechatOrQq() {
        product("g1")
        click(R.id.iv_right)
        popup().findViewById<View>(R.id.share_wechat).performClick()
        // Each share choice only shows a toast saying the app is not installed.
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast())
        click(R.id.iv_right)
        popup().findViewById<View>(R.id.share_qq).performClick()
        assertEquals("没有安装QQ", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loginGatesCartStoreBuyChatAndCollect() {
        product("g1")
        // While logged out, each of these controls starts LoginActivity instead of doing its own
        // action.
        for (id in intArrayOf(R.id.text_shopcart, R.id.text_store, R.id.text_addcart, R.id.text_buy, R.id.text_kefu, R.id.text_collect)) {
            click(id)
            assertEquals(LoginActivity::class.java.name, nextName())
        }
        loginAs()
        click(R.id.text_shopcart)
        assertEquals(ShopcartActivity::class.java.name, nextName())
        click(R.id.text_kefu)
        assertEquals(ChatActivity::class.java.name, nextName())
    }

    @Test
    fun recycledColourViewsTakeTheirOwnStock() {
        loginAs()
        product("g2")
        click(R.id.text_addcart)
        idleUntil("sizes") { texts(popup()).contains("41") }
        tap(popup().findViewById(R.id.gvSize), "41")
        settle()
        val grid = popup().findViewById<GridView>(R.id.gvColor)
        // Builds a view for position from, then hands it back as the convertView for pos,
        // mimicking GridView recycling.
        fun colour(pos: Int, from: Int) = grid.adapter.getView(pos, grid.adapter.getView(from, null, grid), grid)
        // 黑红 (in stock)'s view reused for 白蓝 (sold out) is not chosen by a tap.
        colour(1, 0).performClick()
        popup().findViewById<View>(R.id.text_sure).performClick()
        assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast())
        // 白蓝's grey view reused for 黑红 takes 黑红's own colour.
        assertEquals(colour(0, 0).findViewById<TextView>(R.id.type).currentTextColor, colour(0, 1).findViewById<TextView>(R.id.type).currentTextColor)
    }
}
