package com.cymezo.idpicture.bean.photo

import java.io.Serializable

/**
 * Serializable because it travels inside a parcelled PhotoSpec or Order.
 */
data class Backdrop(
    val id: Int? = null,
    val key: String? = null,
    val name: String? = null,
    val color: Int = 0,
    val startColor: Int = 0,
    val endColor: Int = 0,
    val startColorText: String? = null,
    val endColorText: String = "",
    val red: Int = 0,
    val green: Int = 0,
    val image: String? = null,
    val imageUrl: String? = null,
    val imgUrl: String? = null,
    val url: String? = null,
    val path: String? = null,
    val resourceId: Int? = null
) : Serializable {
    /** The begin and end colours, as the retouch, print and team orders read them. */
    val width: Int get() = startColor
    val height: Int get() = endColor
}
