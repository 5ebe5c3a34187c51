/*
 * Drives keyword search on the search screen: the full list shows first, an Enter key on the
 * keyword field narrows it, tapping a result opens that product's detail page, and emptying the
 * field brings every item back.
 */
package com.dalvanix.app.activity

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SearchActivityTest : AppTest() {
    @Test
    fun searchesByKeywordAndOpensResult() {
        val a = open(SearchActivity::class.java)
        val edit = a.findViewById<EditText>(R.id.edit_keyword)
        idleUntil("all goods") { screenText(a).contains("缓震男子篮球鞋") }
        edit.setText("跑步")
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        idleUntil("running shoes") { screenText(a).contains("女子轻量跑步鞋") && !screenText(a).contains("缓震男子篮球鞋") }
        val found = ArrayList<View>()
        // The click goes to the parent of the matched title view, so the row's own click is
        // exercised; the first match is the running shoe, whose detail id is g5.
        a.findViewById<View>(R.id.recyclerview).findViewsWithText(found, "女子轻量跑步鞋", View.FIND_VIEWS_WITH_TEXT)
        (found[0].parent as View).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(ProductDetailActivity::class.java.name, i.component?.className)
        assertEquals("g5", i.getStringExtra("id"))
        // No Enter key follows, so emptying the field on its own has to restore the full list.
        edit.setText("")
        idleUntil("all goods again") { screenText(a).contains("缓震男子篮球鞋") }
    }
}
