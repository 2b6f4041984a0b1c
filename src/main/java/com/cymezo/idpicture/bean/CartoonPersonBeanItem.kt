/*
 * A named style with its code and URL, each defaulting to empty.
 */
package com.cymezo.idpicture.bean

data class CartoonPersonBeanItem(
    val name: String = "",
    val styleCode: String = "",
    val url: String = ""
)
