package com.cymezo.idpicture.ui.activity.main

import com.cymezo.idpicture.bean.Configs
import com.cymezo.idpicture.bean.photo.Category
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ui.BaseView2

/**
 * The home screen: what MainPresenter reports (configs, hot specs and categories, or their
 * failures) and what the home list's buttons ask for.
 */
interface MainView : BaseView2, PictureView {

    fun onConfigsLoaded(configs: Configs)

    fun onHotSpecsLoaded(hotSpecs: List<PhotoSpec>)

    fun onHotSpecsError(e: Throwable)

    /**
     * The categories failed to load; null when no request could be made.
     */
    fun onSpecsError(e: Throwable?)

    fun onCategoriesLoaded(categories: List<Category>)

    /**
     * The category shown first.
     */
    fun onCategoryChanged(category: Category)

    /** Load the hot specs again after a failure. */
    fun onRetry()

    /** Load the categories again after a failure. */
    fun onReload()

    fun showCustomSpecDialog()

    fun onEditSpec()

    fun onClose()

    fun saveOriginalPhoto()
}
