/*
 * A spec's size name plus its pixel and printing size strings.
 */
package com.cymezo.idpicture.bean

data class SpecListBean(
    val spec_size_name: String? = null,
    val spec_pixel_size: String = "",
    val spec_printing_size: String = ""
)
