/*
 * Backs downloadId with a private SharedPreferences file. init must run before the property is
 * read or written, or the lateinit prefs throws. A value of -1 means no stored download, and
 * writes are applied asynchronously.
 */
package com.dalvanix.app.download

import android.content.Context
import android.content.SharedPreferences

/**
 * Small store of the download module; keeps the id of the APK download across restarts.
 */
object SystemParams {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context?) {
        prefs = context!!.getSharedPreferences("system_params", Context.MODE_PRIVATE)
    }

    var downloadId: Long
        get() = prefs.getLong("downloadId", -1L)
        set(value) {
            prefs.edit().putLong("downloadId", value).apply()
        }
}
