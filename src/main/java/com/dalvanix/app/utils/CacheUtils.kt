/*
 * getTotalCacheSize and clearAllCache walk the same directories: the internal cache, plus the
 * external cache when external storage is mounted.
 */
package com.dalvanix.app.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.util.Locale

object CacheUtils {

    /** Size of the internal and external cache, e.g. "1.25MB"; under 1 KB gives "0k". */
    fun getTotalCacheSize(context: Context): String {
        val size = cacheDirs(context).sumOf { dir -> dir.walkTopDown().filter { it.isFile }.sumOf { it.length() } }
        var value = size / 1024.0
        if (value < 1) return "0k"
        val units = arrayOf("KB", "MB", "GB")
        var i = 0
        // Divides by 1024 at each step, up to GB. For example, 1,310,720 bytes gives 1280 KB and
        // then 1.25 MB.
        while (value >= 1024 && i < units.size - 1) {
            value /= 1024
            i++
        }
        return String.format(Locale.US, "%.2f%s", value, units[i])
    }

    fun clearAllCache(context: Context) {
        // Only the contents are removed; the cache directories themselves stay.
        for (dir in cacheDirs(context)) dir.listFiles()?.forEach { it.deleteRecursively() }
    }

    private fun cacheDirs(context: Context): List<File> {
        val external = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) context.externalCacheDir else null
        return listOfNotNull(context.cacheDir, external)
    }
}
