package com.cymezo.idpicture.ui.activity.edit

import android.graphics.Bitmap
import com.cymezo.idpicture.bean.Clothes
import com.cymezo.idpicture.bean.StoragePrice
import com.cymezo.idpicture.bean.TemplateResultItem
import com.cymezo.idpicture.ui.BaseView2

/**
 * What PhotoEditPresenter reports back to the edit screen.
 */
interface PhotoEditView : BaseView2 {
    fun showClothes(clothes: Clothes)

    fun showError(e: Throwable)

    fun showStoragePrice(price: StoragePrice)

    /**
     * Called when the storage price could not be loaded in time.
     */
    fun showFailure()

    fun showBanner(bitmap: Bitmap)

    fun showTuringTemplates(templates: List<TemplateResultItem>?)

    fun showLoadError(e: Throwable)
}
