/*
 * Holds a category's id, name and optional list of PhotoSpec.
 */
package com.cymezo.idpicture.bean.photo

data class Category(
    val id: Int = 0,
    val name: String = "",
    val specs: List<PhotoSpec>? = null
)
