/*
 * Pairs an image view id and URL with a list of backdrops.
 */
package com.cymezo.idpicture.bean

import com.cymezo.idpicture.bean.photo.Backdrop

data class BitmapCheckRespon(
    val imageViewId: Int? = null,
    val url: String? = null,
    val backdrops: List<Backdrop>? = null
)
