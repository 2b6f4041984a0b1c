/*
 * Holds an optional cut id, cut spec, image URL and preview URL.
 */
package com.cymezo.idpicture.bean.photo

data class profileURL(
    val cutId: Int? = null,
    val cutSpec: String? = null,
    val imageUrl: String? = null,
    val previewUrl: String? = null
)
