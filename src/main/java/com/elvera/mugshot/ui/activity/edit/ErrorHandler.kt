/*
 * Turns a failed photo-making step on the edit screen into a retry-or-cancel dialog. When invoked
 * with the error, it hides the loading indicator, calls setSelectedColor with the team id plus
 * one, tracks the team id, then shows a dialog. The negative button runs CancelAction and the
 * positive button runs RetryAction, and both read this handler's fields.
 */
package com.elvera.mugshot.ui.activity.edit

import com.elvera.mugshot.R
import com.elvera.mugshot.bean.photo.PhotoSpec
import com.elvera.mugshot.common.CategoryTracker
import com.elvera.mugshot.http.HttpException
import com.elvera.mugshot.http.RxSchedulers
import com.elvera.mugshot.ui.dialog.CustomDialog
import com.elvera.mugshot.view.maskEdit.MaskEditCallback

/**
 * Fields stay readable so RetryAction can call runCut again with the same spec, cloth key, map and
 * callback.
 */
internal class ErrorHandler(val activity: PictureEditActivity, val callback: MaskEditCallback?, val spec: PhotoSpec?, val clothKey: String?, val map: HashMap<String, String>) : Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        this.showError(p1)
    }

    fun showError(e: Throwable) {
        // An HttpException gets a fixed title and message; any other error gets a different title
        // and RxSchedulers' message for it.
        val isHttpEx = e is HttpException
        val title = if (isHttpEx) "图片下载失败" else "制作失败"
        val message = if (isHttpEx) "排队制作人数较多请刷新或稍后再试" else RxSchedulers.errorMessage(e)
        activity.hideLoading()
        PictureEditActivity.setSelectedColor(activity, PictureEditActivity.getTeamId(activity) + 1)
        CategoryTracker.track(PictureEditActivity.getTeamId(activity).toString())
        CustomDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.drawable.robot_dialog)
                .setNegativeButton("取消", CancelAction(this@ErrorHandler))
                .setPositiveButton("重试", RetryAction(this@ErrorHandler))
                .build()
                .show()
    }
}
