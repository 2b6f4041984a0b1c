/*
 * BatchUploadAdapter keeps cutImage as the order key and loads path as the image URL.
 */
package com.cymezo.idpicture.bean.photo

data class CutResult(
    val cutImage: String? = null,
    val path: String = ""
)
