/*
 * Checks a single-field editor. It shows the title passed in its extras, and on submit finishes
 * with result code 1, returning the typed text under the extra text.
 */
package com.dalvanix.app.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvanix.app.AppTest
import com.dalvanix.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class EditTextActivityTest : AppTest() {

    @Test
    fun returnsTheTypedText() {
        val a = open(EditTextActivity::class.java, Bundle().apply { putString("title", "昵称") })
        assertEquals("昵称", a.findViewById<TextView>(R.id.tv_center).text.toString())
        a.findViewById<EditText>(R.id.edit_text).setText("小明")
        // The result is set and finishing begins during the click itself, with no looper work
        // needed.
        a.findViewById<View>(R.id.text_submit).performClick()
        assertTrue(a.isFinishing)
        assertEquals(1, shadowOf(a).resultCode)
        assertEquals("小明", shadowOf(a).resultIntent.getStringExtra("text"))
    }
}
