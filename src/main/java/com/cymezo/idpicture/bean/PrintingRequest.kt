/*
 * A mutable, nullable list of Backdrop1 entries and a cloth key.
 */
package com.cymezo.idpicture.bean

import com.cymezo.idpicture.bean.photo.Backdrop1

data class PrintingRequest(
    var backdrops: List<Backdrop1>? = null,
    var clothKey: String? = null
)
