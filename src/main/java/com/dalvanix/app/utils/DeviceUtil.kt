/*
 * Returns the installed versionName of this app, or an empty string when the package has none.
 */
package com.dalvanix.app.utils

import android.content.Context

object DeviceUtil {
    fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
