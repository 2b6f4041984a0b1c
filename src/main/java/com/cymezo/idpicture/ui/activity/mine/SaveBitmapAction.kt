/*
 * Action that records the given event id as a click, then hands the captured bitmap to the
 * fragment's saveBitmap.
 */
package com.cymezo.idpicture.ui.activity.mine

import android.graphics.Bitmap
import com.cymezo.idpicture.util.Clicks

class SaveBitmapAction(
    private val eventId: String,
    private val fragment: MineFragment,
    private val bitmap: Bitmap
) : () -> Unit {

    override fun invoke() {
        Clicks.record(eventId)
        fragment.saveBitmap(bitmap)
    }

}
