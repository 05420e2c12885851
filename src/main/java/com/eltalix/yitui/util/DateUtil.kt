/*
 * Formats millisecond timestamps or Dates with a SimpleDateFormat pattern, using the device's
 * default locale.
 */
package com.eltalix.yitui.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /**
     * 毫秒时间戳按 pattern 格式化
     */
    fun longToString(time: Long, pattern: String): String {
        return dateToString(Date(time), pattern)
    }

    fun dateToString(date: Date, pattern: String): String {
        // Builds a new formatter on every call; it formats in the default time zone.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }
}
