/*
 * A cut's result: image URLs plus its cut, image and origin keys.
 */
package com.cymezo.idpicture.bean

data class CutResponse(
    val imageUrls: List<String>? = null,
    val cutKey: String? = null,
    val filePath: String? = null,
    val imageKey: String? = null,
    val originKey: String? = null
)
