/*
 * A country entry with mutable letter and name, and its visas as PhotoSpec items.
 */
package com.cymezo.idpicture.bean

import com.cymezo.idpicture.bean.photo.PhotoSpec

data class CountryListBean(
    var letter: String? = null,
    var name: String? = null,
    val category: String = "",
    val visas: ArrayList<PhotoSpec>? = null
)
