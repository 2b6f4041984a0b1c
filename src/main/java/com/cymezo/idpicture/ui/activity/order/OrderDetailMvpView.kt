/*
 * The callbacks the order detail presenter calls on its view: the start, success and failure of an
 * order load, previews and their clearing, image and save results, banners, team data, order
 * update results and a loading dialog.
 */
package com.cymezo.idpicture.ui.activity.order

import android.graphics.Bitmap
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.bean.order.Banners
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.ui.BaseView2

interface OrderDetailMvpView : BaseView2 {
    fun onLoadOrderSuccess(order: Order)
    fun onLoadOrderFailed()
    fun showLoading(text: String?, cancelable: Boolean)
    fun onStartFetchOrder()
    fun showPreview(single: Bitmap, paper: Bitmap)
    fun clearPreviews()
    fun doneLoadingImage()
    fun showCombingLoadingDialog()
    fun onSave(path: String)
    fun onSaveImageError(throwable: Throwable)
    fun onGetBanners(banners: Banners)
    fun onTeamLoaded(teamGroup: TeamGroup)
    fun onOrderUpdateSuccess(info: optional_infos)
    fun onOrderUpdateFail(throwable: Throwable)
}
