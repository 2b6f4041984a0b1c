package com.cymezo.idpicture.util

/**
 * Dates as the server sends them (ISO 8601, e.g. "2024-05-01T12:00:00Z") shown as their day.
 */
object TimeUtils {
    fun instance(): TimeUtils = this

    /** "2024-05-01T12:00:00Z" gives "2024-05-01". */
    fun formatDate(time: String): String = time.substringBefore('T')
}
