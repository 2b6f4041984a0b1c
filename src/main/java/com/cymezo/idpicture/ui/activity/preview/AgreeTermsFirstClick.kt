package com.cymezo.idpicture.ui.activity.preview

import android.view.View
import com.cymezo.idpicture.util.Toasts

class AgreeTermsFirstClick(private val activity: EditSavePhotoActivity) : (View) -> Unit {

    /**
     * Invoked when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    override fun invoke(view: View) {
        handleClick(view)
    }

    public fun handleClick(view: View) {
        // Nothing else runs until the privacy box is checked; the login page stays open and only a
        // long toast appears.
        if (!EditSavePhotoActivity.isPrivacyChecked(activity)) {
            Toasts.showLong("请同意服务条款")
            return
        }
        EditSavePhotoActivity.setLoginPageVisible(activity, false)
        EditSavePhotoActivity.getAuthHelper(activity)?.quitLoginPage()
        EditSavePhotoActivity.resetLoginState(activity)
    }
}
