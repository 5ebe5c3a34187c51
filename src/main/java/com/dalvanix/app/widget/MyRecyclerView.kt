/*
 * While disabled, onTouchEvent reports every touch as unhandled without scrolling, so the touch
 * goes back to the parent; while enabled, the list scrolls as usual.
 */
package com.dalvanix.app.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * RecyclerView that, when disabled, leaves touches to its parent row.
 */
class MyRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    override fun onTouchEvent(e: MotionEvent): Boolean {
        return if (isEnabled) super.onTouchEvent(e) else false
    }
}
