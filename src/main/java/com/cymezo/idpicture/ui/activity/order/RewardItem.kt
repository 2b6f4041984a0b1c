package com.cymezo.idpicture.ui.activity.order

import android.graphics.Bitmap

/** A prize dealt onto a lottery card: its name and its downloaded image. */
class RewardItem(private val name: String?, private val bitmap: Bitmap?) {
    fun name(): String? = name

    fun bitmap(): Bitmap? = bitmap
}
