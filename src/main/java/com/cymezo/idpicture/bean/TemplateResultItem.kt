/*
 * A template's URL, its integer price and its show key.
 */
package com.cymezo.idpicture.bean

data class TemplateResultItem(
    val url: String? = null,
    val price: Int = 0,
    val show_key: String? = null
)
