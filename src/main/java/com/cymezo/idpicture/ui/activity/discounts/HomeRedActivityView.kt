/*
 * Screen contract that receives the red-activity result loaded by HomeRedActivityPresenter, plus
 * an error callback.
 */
package com.cymezo.idpicture.ui.activity.discounts

import com.cymezo.idpicture.bean.photo.HomeRedActivityResult
import com.cymezo.idpicture.ui.BaseView2

interface HomeRedActivityView : BaseView2 {
    fun showError(e: Throwable)

    fun showHomeRedActivity(jsonObject: HomeRedActivityResult)
}
