/*
 * Hides the soft keyboard for the window the edit text is attached to; the edit text's window
 * token identifies that window.
 */
package com.dalvanix.app.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyBoardUtils {
    fun closeKeybord(editText: EditText, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
