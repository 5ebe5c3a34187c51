/*
 * Tests the category tab. It lists first-level categories, shows the second and third levels of
 * the selected one, and opens ClassifyAllProductActivity for a leaf with its id as type and flag
 * 2. Other tests cover the loading dialog after a failed request and reused rows.
 */
package com.dalvanix.app.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.GridView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import com.dalvanix.app.activity.ClassifyAllProductActivity
import com.dalvanix.app.activity.MainActivity
import com.dalvanix.app.bean.ClassifyList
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
        // Waits for the home tab's own load first, so the dialog checked below belongs to the
        // category tab's failing request.
        idleUntil("home loaded") { ShadowDialog.getLatestDialog()?.isShowing == false }
        ShopServer.stop()
        a.findViewById<View>(R.id.rb_02).performClick()
        idleUntil("loading dialog closed") { ShadowDialog.getLatestDialog()?.isShowing == false }
    }

    @Test
    fun reboundRowShowsOnlyItsOwnThirdLevel() {
        val a = open(MainActivity::class.java)
        a.findViewById<View>(R.id.rb_02).performClick()
        settle()
        val f = a.supportFragmentManager.fragments.first { it is SecondFragment }
        val rv = f.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("men's categories") { texts(rv).containsAll(listOf("运动鞋", "篮球鞋", "休闲鞋")) }
        // Reads the private firstStage list by reflection. It then empties the children of the
        // second entry under the first category, so that row has nothing for its grid.
        @Suppress("UNCHECKED_CAST")
        val stage = SecondFragment::class.java.getDeclaredField("firstStage").apply { isAccessible = true }.get(f) as List<ClassifyList.ListBean>
        stage[0].classificationList[1].classificationList = emptyList() // 休闲鞋, now a category with no children
        val (sport, casual) = listOf("运动鞋", "休闲鞋").map { rv.getChildAdapterPosition(listItem(rv, it)) }
        // Binds one ViewHolder to a row with children and then to the emptied row, as happens when
        // a RecyclerView reuses a holder. The grid must end up empty or without an adapter, not
        // still showing the first row's items.
        val h = rv.adapter!!.createViewHolder(rv, rv.adapter!!.getItemViewType(sport))
        rv.adapter!!.bindViewHolder(h, sport)
        rv.adapter!!.bindViewHolder(h, casual)
        assertEquals(0, h.itemView.findViewById<GridView>(R.id.gridView).adapter?.count ?: 0)
    }
}
