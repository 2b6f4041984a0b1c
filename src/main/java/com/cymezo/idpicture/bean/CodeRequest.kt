/*
 * Request body: a required code and an optional type.
 */
package com.cymezo.idpicture.bean

data class CodeRequest(
    val code: String,
    val type: String? = null
)
