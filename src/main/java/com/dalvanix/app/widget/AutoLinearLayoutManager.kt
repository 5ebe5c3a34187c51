/*
 * Auto-measure lets the RecyclerView take the full height of its rows. With vertical scrolling
 * turned off, the outer page does the scrolling.
 */
package com.dalvanix.app.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * Vertical list that measures to the height of all its rows, for use inside a scrolling page.
 */
class AutoLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun isAutoMeasureEnabled(): Boolean {
        return true
    }

    override fun canScrollVertically(): Boolean {
        return false
    }
}
