/*
 * Keeps the shown dialog in one field. show first dismisses any earlier dialog and then builds a
 * new one. dismiss clears the field even when nothing is showing. A null context or a finishing
 * activity shows nothing.
 */
package com.dalvanix.app.help

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context

/**
 * One modal loading dialog at a time; a new show replaces the one still open.
 */
object LoadingDialogHelper {
    private var dialog: ProgressDialog? = null

    fun getInstance() = this

    fun show(context: Context?) {
        if (context == null || context is Activity && context.isFinishing) return
        dismiss()
        dialog = ProgressDialog(context).apply {
            setMessage("Loading...")
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    fun dismiss() {
        dialog?.let { if (it.isShowing) it.dismiss() }
        dialog = null
    }
}
