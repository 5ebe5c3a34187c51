/*
 * isInstall asks the package manager through the app instance and maps NameNotFoundException to
 * false. listToString uses each element's toString, so [1, 2] with ',' gives "1,2". string2List2
 * keeps empty pieces, unlike ConvertUtils.string2List2.
 */
package com.dalvanix.app.utils

import android.content.pm.PackageManager
import com.dalvanix.app.globle.App

object Tools {

    fun isInstall(packageName: String): Boolean {
        return try {
            App.instance().packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Elements joined by the separator, none after the last. */
    fun listToString(list: List<*>, separator: Char): String = list.joinToString(separator.toString())

    /** A comma-separated string as a list of its parts, kept as given; null when empty. */
    fun string2List2(str: String): MutableList<String>? =
            if (str.isEmpty()) null else ArrayList(str.split(","))
}
