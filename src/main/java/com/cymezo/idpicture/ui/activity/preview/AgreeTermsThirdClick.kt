package com.cymezo.idpicture.ui.activity.preview

import android.view.View
import com.cymezo.idpicture.util.Toasts

class AgreeTermsThirdClick(private val activity: EditSavePhotoActivity) : (View) -> Unit {

    /**
     * Invoked when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    override fun invoke(view: View) {
        handleClick(view)
    }

    public fun handleClick(view: View) {
        // Same privacy gate as the other agree-terms handlers; the login page is hidden and quit
        // before WeChat login starts.
        if (!EditSavePhotoActivity.isPrivacyChecked(activity)) {
            Toasts.showLong("请同意服务条款")
            return
        }
        EditSavePhotoActivity.setLoginPageVisible(activity, false)
        EditSavePhotoActivity.getAuthHelper(activity)?.quitLoginPage()
        EditSavePhotoActivity.startWechatLogin(activity)
    }
}
