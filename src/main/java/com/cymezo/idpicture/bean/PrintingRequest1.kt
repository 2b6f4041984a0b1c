package com.cymezo.idpicture.bean

import com.cymezo.idpicture.bean.photo.Backdrop1

data class PrintingRequest1(
    var backdrops: List<Backdrop1>? = null,
    var clothKey: String? = null
)
