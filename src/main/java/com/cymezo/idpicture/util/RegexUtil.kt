package com.cymezo.idpicture.util

object RegexUtil {
    // Strips full-width parenthesized notes that mention px, kb or mm
    fun removeSizeAnnotation(name: String): String {
        // Case-insensitive; "一寸（25x35MM）" becomes "一寸", while half-width parentheses never match.
        return name.replace("(?i)（[^（）]+(?:px|kb|mm)[^（）]*）".toRegex(), "")
    }
}
