/*
 * Lays out the grid as GridLayoutManager does, but an IndexOutOfBoundsException thrown during that
 * pass is caught and its stack trace printed. That layout pass then ends early instead of the
 * exception leaving onLayoutChildren.
 */
package com.dalvanix.app.widget

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Grid for lists whose data is replaced while a refresh or load-more is still laying out.
 */
class MyGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
