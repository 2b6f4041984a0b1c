/*
 * Holds a status, which BatchUploadAdapter compares with SUCCESS and FAILURE, and an optional
 * CutResult.
 */
package com.cymezo.idpicture.bean.photo

data class ChangeBitmap(
    val status: String = "",
    val result: CutResult? = null
)
