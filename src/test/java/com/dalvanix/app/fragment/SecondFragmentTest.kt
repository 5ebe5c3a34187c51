package com.dalvanix.app.fragment

import android.view.View
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.activity.ClassifyAllProductActivity
import com.dalvanix.app.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer

class SecondFragmentTest : AppTest() {

    @Test
    fun browsesThreeLevelsAndOpensCategory() {
        val a = open(MainActivity::class.java)
        a.findViewById<View>(R.id.rb_02).performClick()
        settle()
        val page = a.supportFragmentManager.fragments.first { it is SecondFragment }.view!!
        val text = { texts(page).joinToString("|") }
        idleUntil("men's categories") { text().contains("女鞋") && text().contains("休闲鞋") && text().contains("篮球鞋") }
        tap(page.findViewById(R.id.listView), "女鞋")
        idleUntil("women's categories") { text().contains("单鞋") && text().contains("高跟鞋") && !text().contains("篮球鞋") }
        tap(page, "高跟鞋")
        val i = shadowOf(a).nextStartedActivity
        assertEquals(ClassifyAllProductActivity::class.java.name, i.component?.className)
        assertEquals("c221", i.getStringExtra("type"))
        assertEquals(2, i.getIntExtra("flag", 0))
    }

    @Test
    fun failedLoadClosesTheLoadingDialog() {
        val a = open(MainActivity::class.java)
        idleUntil("home loaded") { ShadowDialog.getLatestDialog()?.isShowing == false }
        ShopServer.stop()
        a.findViewById<View>(R.id.rb_02).performClick()
        idleUntil("loading dialog closed") { ShadowDialog.getLatestDialog()?.isShowing == false }
    }
}
