/*
 * An id and name pair, defaulting to 0 and empty.
 */
package com.cymezo.idpicture.bean

data class Category(
    val id: Int = 0,
    val name: String = ""
)
