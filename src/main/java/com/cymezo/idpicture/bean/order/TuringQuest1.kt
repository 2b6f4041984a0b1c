/*
 * Has the same fields as TuringQuest, except that all three backdrop lists hold Backdrop1 and an
 * optional cloth key is added.
 */
package com.cymezo.idpicture.bean.order

import com.cymezo.idpicture.bean.photo.Backdrop1
import com.cymezo.idpicture.bean.photo.UploadPhotoSpec

data class TuringQuest1(
    val photoKeys: List<String>? = null,
    val cutId: Int? = null,
    val spec: UploadPhotoSpec? = null,
    val backdrops: List<Backdrop1>? = null,
    val paperBackdrops: List<Backdrop1>? = null,
    val extraText: String? = null,
    val printBackdrops: List<Backdrop1>? = null,
    val isSuited: Boolean = false,
    val beautyTemplate: String? = null,
    val clothKey: String? = null
)
