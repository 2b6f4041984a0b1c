/*
 * An error message with an optional numeric code.
 */
package com.cymezo.idpicture.bean

data class Error(
    val message: String = "",
    val code: Int? = null
)
