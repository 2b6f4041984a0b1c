package com.cymezo.idpicture.ui.activity.spec

import android.graphics.Bitmap
import com.cymezo.idpicture.ui.BaseView2

/**
 * What SpecPhotoPresenter and EditImagePresenter report to their screen: a picked image decoded,
 * a cut finished, or a failure.
 */
interface EditView : BaseView2 {
    /**
     * The picked image is decoded and stored in NewImages.
     */
    fun refreshView()

    fun onImageLoaded()

    /**
     * A cut or download finished with this result.
     */
    fun showImage(bitmap: Bitmap)

    /**
     * A cut or download failed.
     */
    fun showError(e: Throwable)

    /**
     * Reading or decoding the picked image failed.
     */
    fun showErrorDialog(e: Throwable)

    fun hideLoading()
}
