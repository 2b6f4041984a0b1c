/*
 * Holds a status, empty by default, and two optional CutResult fields.
 */
package com.cymezo.idpicture.bean.photo

data class CropBitmap(
    val status: String = "",
    val cutResult: CutResult? = null,
    val result: CutResult? = null
)
