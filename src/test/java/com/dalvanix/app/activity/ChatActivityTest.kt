/*
 * Tests the customer chat screen, opened from a product page and from a bare activity. Each test
 * first logs out of ChatClient so that no session from an earlier test carries over. It then logs
 * in, registers through ChatUtils, and calls chat(). chat() builds ChatActivity from the intent
 * the caller started, types a line, sends it and returns the rows.
 */
package com.dalvanix.app.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import com.dalvanix.app.AppTest
import com.dalvanix.app.globle.App
import com.dalvanix.app.utils.ChatUtils
import com.hyphenate.chat.ChatClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ChatActivityTest : AppTest() {

    @Before
    fun logoutOfChat() = ChatClient.getInstance().logout(true, null)

    /**
     * Walks the view tree depth first, parent before children, so the chat screen's input, send
     * button and list can be found by type without ids.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Opens the chat screen the caller started, sends a line, and returns the chat list's rows. */
    private fun chat(caller: Activity, line: String): List<String> {
        val intent = shadowOf(caller).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, intent.component!!.className)
        val a = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        val all = views(a.window.decorView)
        all.filterIsInstance<EditText>().single().setText(line)
        all.filterIsInstance<Button>().single { it.text == "发送" }.performClick()
        val list = all.filterIsInstance<ListView>().single()
        // Sending completes asynchronously, so the wait is for a row ending with the line.
        idleUntil("sent line") { texts(list).any { it.endsWith(line) } }
        return texts(list)
    }

    @Test
    fun chatsAboutAProductFromItsPage() {
        loginAs("13800000002")
        ChatUtils.registerHX()
        val p = open(ProductDetailActivity::class.java, Bundle().apply { putString("id", "g1"); putString("img", "/upload/goods/g1_1.jpg") })
        idleUntil("product") { App.tempData.productTitle == "轻跑男子跑步鞋" }
        p.findViewById<View>(com.dalvanix.app.R.id.text_kefu).performClick()
        val rows = chat(p, "有41码吗")
        // From a product page the list holds two rows: first a card with the product's title and
        // price, then the line that was sent.
        assertEquals(2, rows.size)
        assertTrue(rows[0], rows[0].contains("轻跑男子跑步鞋") && rows[0].contains("￥199.0"))
    }

    @Test
    fun chatsWithoutACardFromAnOrder() {
        loginAs("13800000003")
        ChatUtils.registerHX()
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With issend set to 2 before startChat, the list holds only the typed line.
        App.tempData.issend = 2
        ChatUtils.startChat(caller)
        assertEquals(listOf("什么时候发货"), chat(caller, "什么时候发货"))
    }
}
