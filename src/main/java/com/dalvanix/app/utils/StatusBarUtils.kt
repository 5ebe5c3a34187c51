/*
 * Does nothing below API 21. The translucent flag is cleared so that the colour is drawn exactly
 * as given.
 */
package com.dalvanix.app.utils

import android.app.Activity
import android.os.Build
import android.support.annotation.ColorInt
import android.support.v4.graphics.ColorUtils
import android.view.View
import android.view.WindowManager

object StatusBarUtils {
    /**
     * Solid status bar of the given colour; on a light colour the icons turn dark.
     */
    fun setColorNoTranslucent(activity: Activity, @ColorInt color: Int) {
        if (Build.VERSION.SDK_INT < 21) return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        if (Build.VERSION.SDK_INT >= 23) {
            val decor = window.decorView
            // A luminance above 0.5 sets the light-status-bar flag, which gives dark icons.
            // Otherwise only that bit is cleared and the other flags are kept. For example, white
            // (luminance 1) gets dark icons and black (luminance 0) gets light ones.
            decor.systemUiVisibility = if (ColorUtils.calculateLuminance(color) > 0.5)
                decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            else
                decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
