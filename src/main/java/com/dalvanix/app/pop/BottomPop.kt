/*
 * Shared setup for the bottom pop-ups, which call inflateBottom in their init and then show
 * themselves at the bottom of the screen. Being focusable and outside-touchable, with a background
 * drawable set, is what lets a touch outside close the window.
 */
package com.dalvanix.app.pop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/** Makes this a full-width bottom pop-up of the given layout, closed by a touch outside; returns its view. */
internal fun PopupWindow.inflateBottom(context: Context, layoutId: Int): View {
    val view = LayoutInflater.from(context).inflate(layoutId, null)
    contentView = view
    width = ViewGroup.LayoutParams.MATCH_PARENT
    height = ViewGroup.LayoutParams.WRAP_CONTENT
    isFocusable = true
    isOutsideTouchable = true
    setBackgroundDrawable(ColorDrawable(Color.WHITE))
    return view
}
