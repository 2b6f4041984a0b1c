/*
 * Holds an image URL and a link URL, each defaulting to empty.
 */
package com.cymezo.idpicture.bean

data class Ad(
    val imageUrl: String = "",
    val linkUrl: String = ""
)
