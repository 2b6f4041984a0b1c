package com.cymezo.idpicture.util

import com.cymezo.idpicture.global.AppPaths
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Turns the server's times into display text. A type of 0 means a UTC time in AppPaths.TIME_UTC;
 * any other type a local time in AppPaths.TIME_LOCAL.
 */
class TimeUtils private constructor() {

    /** The time as a Date, or null when it is missing or unparseable. */
    fun parseTime(time: String?, type: Int = 0): Date? {
        if (time.isNullOrEmpty()) return null
        val sdf = if (type == 0) {
            SimpleDateFormat(AppPaths.TIME_UTC, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
        } else {
            SimpleDateFormat(AppPaths.TIME_LOCAL, Locale.getDefault())
        }
        return try {
            sdf.parse(time)
        } catch (e: ParseException) {
            LogUtil.d(e.localizedMessage)
            null
        }
    }

    /** The date in local time in [pattern]; "" for null. */
    fun formatTime(date: Date?, pattern: String): String =
        date?.let { SimpleDateFormat(pattern, Locale.getDefault()).format(it) } ?: ""

    fun formatDate(time: String?, type: Int = 0, pattern: String = AppPaths.TIME_LOCAL_TO_MINUTE): String =
        formatTime(parseTime(time, type), pattern)

    companion object {
        private val INSTANCE = TimeUtils()

        fun instance(): TimeUtils = INSTANCE
    }
}
