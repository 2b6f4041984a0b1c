/*
 * Holds an optional, mutable list of PhotoSpec and optional Pages.
 */
package com.cymezo.idpicture.bean.photo

import com.cymezo.idpicture.bean.Pages

data class SpecsSearchResult(
    val specs: ArrayList<PhotoSpec>? = null,
    val pages: Pages? = null
)
