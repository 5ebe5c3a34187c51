/*
 * On API 21 and up, transparencyBar lays the content out under a transparent status bar that the
 * window draws. Older versions only get the translucent flag. getStateBarHeight reads the system
 * status_bar_height dimension. It returns 0 for a null context or a missing resource, so callers
 * always get a number to pad by.
 */
package com.dalvanix.app.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * Transparent status bar over the content; screens pad themselves by getStateBarHeight.
 */
object FitStateUI {

    fun transparencyBar(activity: Activity) {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // LAYOUT_FULLSCREEN puts the content under the status bar, and LAYOUT_STABLE keeps the
            // insets steady.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    fun getStateBarHeight(context: Context?): Int {
        val res = context?.resources ?: return 0
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
