/*
 * Empty pieces from doubled or trailing commas are dropped, so "a.jpg,,b.jpg" gives two URLs.
 */
package com.dalvanix.app.utils

import com.dalvanix.app.http.HttpApi

object ConvertUtils {

    /**
     * A comma-separated picture string as full URLs (IMAGE_URL before relative paths); null when empty.
     */
    fun string2List2(str: String?): List<String>? {
        if (str.isNullOrEmpty()) return null
        return str.split(",").filter { it.isNotEmpty() }
                .mapTo(ArrayList()) { if (it.startsWith("http")) it else HttpApi.IMAGE_URL + it }
    }
}
