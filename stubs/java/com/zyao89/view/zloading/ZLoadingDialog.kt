// Stand-in for ZLoadingDialog (com.zyao89:zloading): a loading dialog with a spinner and a hint text.
package com.zyao89.view.zloading

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

enum class Z_TYPE { CIRCLE_CLOCK }

class ZLoadingDialog(context: Context) {
    private val dialog = Dialog(context)
    private val spinner = ProgressBar(context)
    private val hint = TextView(context)

    init {
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER
        content.addView(spinner)
        content.addView(hint)
        dialog.setContentView(content)
    }

    /**
     * Ignores the type and keeps the platform spinner, where ZLoadingDialog draws the animation
     * the Z_TYPE picks.
     */
    fun setLoadingBuilder(type: Z_TYPE): ZLoadingDialog = this

    fun setLoadingColor(color: Int): ZLoadingDialog {
        spinner.indeterminateDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        return this
    }

    fun setHintText(text: String): ZLoadingDialog {
        hint.text = text
        return this
    }

    fun setHintTextSize(size: Float): ZLoadingDialog {
        hint.textSize = size
        return this
    }

    fun setHintTextColor(color: Int): ZLoadingDialog {
        hint.setTextColor(color)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): ZLoadingDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }
}
