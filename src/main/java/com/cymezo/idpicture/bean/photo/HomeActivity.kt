/*
 * Title and page URL default to empty; link, popupKey, type and imageUrl default to null.
 */
package com.cymezo.idpicture.bean.photo

data class HomeActivity(
    val title: String = "",
    val pageUrl: String = "",
    val link: String? = null,
    val popupKey: String? = null,
    val type: Int? = null,
    val imageUrl: String? = null
)
