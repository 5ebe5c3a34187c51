/*
 * The date formats use the device locale and time zone. formatLongToTimeStr is pure arithmetic;
 * for example, 90061 seconds gives 25:01:01.
 */
package com.dalvanix.app.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    /** Today as yyyy-MM-dd. */
    fun getDate(): String = format("yyyy-MM-dd", Date())

    /** Seconds as HH:mm:ss; hours may pass 24. */
    fun formatLongToTimeStr(seconds: Long): String =
            String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)

    fun getTimeYMD(time: Long): String = format("yyyy-MM-dd", Date(time))

    fun getTimeYMDHM(time: Long): String = format("yyyy-MM-dd HH:mm", Date(time))

    /**
     * A new SimpleDateFormat is made per call, so no instance is shared across threads.
     */
    private fun format(pattern: String, date: Date) = SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
