package com.cymezo.idpicture.ui.activity.cartoon

import android.graphics.Bitmap
import com.cymezo.idpicture.bean.CartoonPersonBean
import com.cymezo.idpicture.ui.BaseView2
import com.cymezo.idpicture.util.Toasts

/**
 * A screen of the cartoon job: CartoonActivity picks the photo, CartoonEditActivity lists the
 * styles and shows the cartoon.
 */
interface CartoonView : BaseView2 {

    fun onLoadStart()

    fun onLoadEnd()

    fun showCartoonList(cartoonPersonBean: CartoonPersonBean)

    fun showCartoonError(e: Throwable)

    fun onLoadError(e: Throwable)

    fun onBitmapReady(bitmap: Bitmap)

    fun onSaveError(e: Throwable)

    /** The picked photo is held in CartoonImage. */
    fun showCartoonResult() {}

    fun showErrorMessage(e: Throwable) = Toasts.showError(e)
}
