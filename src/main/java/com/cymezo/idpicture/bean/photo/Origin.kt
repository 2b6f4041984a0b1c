/*
 * An upload slot: BatchUploadAdapter writes the file to uploadUrl under objectKey.
 */
package com.cymezo.idpicture.bean.photo

data class Origin(
    val objectKey: String = "",
    val key: String? = null,
    val url: String? = null,
    val uploadUrl: String? = null
)
