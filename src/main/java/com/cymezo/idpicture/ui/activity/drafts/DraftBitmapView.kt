/*
 * Screen contract for receiving a decoded draft bitmap, or the error that stopped it.
 */
package com.cymezo.idpicture.ui.activity.drafts

import android.graphics.Bitmap
import com.cymezo.idpicture.ui.BaseView2

interface DraftBitmapView : BaseView2 {

    fun showError(e: Throwable)

    fun showBitmap(bitmap: Bitmap)

}
