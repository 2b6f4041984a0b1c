package com.cymezo.idpicture.util

import com.cymezo.idpicture.global.AppPaths
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads the server's times and writes them for display. A time's pattern is chosen by index:
 * 0 the server's form (AppPaths.TIME_UTC), 1 AppPaths.TIME_LOCAL, 2 AppPaths.TIME_LOCAL_TO_MINUTE.
 */
class TimeUtils private constructor() {

    private val patterns = arrayOf(AppPaths.TIME_UTC, AppPaths.TIME_LOCAL, AppPaths.TIME_LOCAL_TO_MINUTE)

    /** Null for a missing or unreadable time. */
    fun parseTime(time: String?, pattern: Int): Date? {
        if (time.isNullOrEmpty()) return null
        return try {
            SimpleDateFormat(patterns[pattern], Locale.getDefault()).parse(time)
        } catch (e: ParseException) {
            LogUtil.d(e.localizedMessage)
            null
        }
    }

    /** "" for a null date. */
    fun formatTime(date: Date?, pattern: String): String =
        date?.let { SimpleDateFormat(pattern, Locale.getDefault()).format(it) } ?: ""

    /** The day of a server time, e.g. 2024-12-30; "" when it can't be read. */
    fun formatDate(time: String?, pattern: Int = 0): String = formatTime(parseTime(time, pattern), "yyyy-MM-dd")

    companion object {
        private val INSTANCE = TimeUtils()

        fun instance(): TimeUtils = INSTANCE
    }
}
