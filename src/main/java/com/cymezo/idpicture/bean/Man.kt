/*
 * Holds an optional code, a sex number, a path and an optional URL.
 */
package com.cymezo.idpicture.bean

data class Man(
    val code: String? = null,
    val sex: Int = 0,
    val path: String = "",
    val url: String? = null
)
