/*
 * Writes an info log under one tag; a null message logs the text "null".
 */
package com.dalvanix.app.utils

import android.util.Log

object LogUtils {
    fun i(msg: Any?) {
        Log.i("LogUtils", msg.toString())
    }
}
