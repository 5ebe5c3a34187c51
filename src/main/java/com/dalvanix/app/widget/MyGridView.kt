/*
 * Always measures the grid with an AT_MOST height so large that GridView measures all of its rows
 * and takes their full height.
 */
package com.dalvanix.app.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * GridView that shows all its cells, for use inside a list row.
 */
class MyGridView(context: Context, attrs: AttributeSet) : GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Shifted right by 2 so the size fits in the 30 bits that MeasureSpec leaves beside its
        // mode.
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
