/*
 * Same shape as PrintingRequest, but it holds Backdrop entries instead.
 */
package com.cymezo.idpicture.bean

import com.cymezo.idpicture.bean.photo.Backdrop

data class PrintingRequest1(
    var backdrops: List<Backdrop>? = null,
    var clothKey: String? = null
)
