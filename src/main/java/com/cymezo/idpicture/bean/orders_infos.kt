/*
 * Optional tags and caption plus an image URL; the URL and each tag label default to empty.
 */
package com.cymezo.idpicture.bean

data class orders_infos(
    val tags: List<Tag>? = null,
    val caption: String? = null,
    val imageUrl: String = ""
) {
    data class Tag(val label: String = "")
}
