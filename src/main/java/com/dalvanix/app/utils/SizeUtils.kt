/*
 * Returns the screen width in pixels, from the display metrics of the given context.
 */
package com.dalvanix.app.utils

import android.content.Context

object SizeUtils {
    fun getWindowWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
