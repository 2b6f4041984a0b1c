/*
 * Click callback that first records its key via Clicks, then asks the activity to save the bitmap
 * captured at construction.
 */
package com.cymezo.idpicture.ui.activity.order

import android.graphics.Bitmap
import com.cymezo.idpicture.util.Clicks

internal class SaveBitmapClick(
    private val key: String,
    private val activity: OrderDetailActivity,
    private val bitmap: Bitmap,
) : () -> Unit {
    override operator fun invoke() = saveBitmapAndRefresh()

    private fun saveBitmapAndRefresh() {
        Clicks.record(key)
        activity.saveBitmap(bitmap)
    }
}
