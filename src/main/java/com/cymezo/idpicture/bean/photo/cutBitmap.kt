/*
 * Holds a status, empty by default, and an optional profileURL.
 */
package com.cymezo.idpicture.bean.photo

data class cutBitmap(
    val status: String = "",
    val profile: profileURL? = null
)
