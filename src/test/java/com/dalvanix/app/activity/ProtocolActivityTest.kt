/*
 * Opens the agreement screen and checks that its content view shows exactly the text of the
 * protocol.txt asset, and that this text begins with the title shown in the toolbar centre.
 */
package com.dalvanix.app.activity

import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ProtocolActivityTest : AppTest() {

    @Test
    fun showsTheAgreement() {
        val a = open(ProtocolActivity::class.java)
        val text = a.findViewById<TextView>(R.id.content).text.toString()
        assertEquals(a.assets.open("protocol.txt").reader().readText(), text)
        assertTrue(text.startsWith("用户协议"))
        assertEquals("用户协议", a.findViewById<TextView>(R.id.tv_center).text.toString())
    }
}
