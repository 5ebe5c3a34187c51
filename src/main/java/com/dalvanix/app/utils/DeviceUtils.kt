/*
 * Compares against the installed versionCode, so an equal code counts as no update.
 */
package com.dalvanix.app.utils

import android.content.Context

object DeviceUtils {
    /** True when the server's versionCode is newer than the installed one. */
    fun isUpdate(context: Context, versionCode: Int): Boolean =
            versionCode > context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
