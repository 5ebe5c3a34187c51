/*
 * Shows a short toast on the application context, so the toast does not hold the caller's
 * activity.
 */
package com.dalvanix.app.util

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun showToast(context: Context, msg: String?) {
        Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT).show()
    }
}
