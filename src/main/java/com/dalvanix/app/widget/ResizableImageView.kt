/*
 * Measures the view to the full width it is offered and to a height that keeps the drawable's
 * proportions. Without a drawable of known size, it measures as a plain ImageView.
 */
package com.dalvanix.app.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * ImageView that takes its width from the layout and its height from the picture's aspect ratio.
 */
class ResizableImageView(context: Context, attrs: AttributeSet) : ImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = drawable
        if (d != null && d.intrinsicWidth > 0 && d.intrinsicHeight > 0) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Rounds up: 1080 wide with a 600 × 401 picture gives 721.8, so 722.
            val height = Math.ceil(width.toDouble() * d.intrinsicHeight / d.intrinsicWidth).toInt()
            setMeasuredDimension(width, height)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
