/*
 * A token string paired with a print URL string.
 */
package com.cymezo.idpicture.bean

data class Token(
    val token: String = "",
    val printUrl: String = ""
)
