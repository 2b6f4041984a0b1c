package com.cymezo.idpicture.util

import android.text.Html

/**
 * Turns the HTML of an email reply into the plain text a list row shows.
 */
object HtmlUtil {
    fun toPlainText(html: String?): String =
        if (html.isNullOrEmpty()) "" else Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim()
}
