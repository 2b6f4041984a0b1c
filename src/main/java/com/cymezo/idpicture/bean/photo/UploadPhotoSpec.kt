/*
 * Holds a required width and height, with optional heightMm, border and bgColor.
 */
package com.cymezo.idpicture.bean.photo

data class UploadPhotoSpec(
    val width: Int,
    val height: Int,
    val heightMm: Int? = null,
    val border: Int? = null,
    val bgColor: String? = null
)
