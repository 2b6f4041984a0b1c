/*
 * Holds an image URL and a type string, both nullable.
 */
package com.cymezo.idpicture.bean

data class BannerResult(
    val imageUrl: String? = null,
    val type: String? = null
)
