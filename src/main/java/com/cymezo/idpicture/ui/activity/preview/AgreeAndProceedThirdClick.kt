package com.cymezo.idpicture.ui.activity.preview

import android.view.View
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.Toasts

/**
 * Requires the service agreement, then closes the one-key login page and starts the QQ login.
 */
internal class AgreeAndProceedThirdClick(private val activity: ChangeSavePhotoActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // Without agreement only a toast shows: the login page stays open and no flag changes.
        // isAuthFlow is never cleared here.
        if (!activity.isAgreeChecked) {
            Toasts.showLong(activity.getString(R.string.please_agree_service))
            return
        }
        activity.isLoginInProgress = false
        activity.phoneAuthHelper?.quitLoginPage()
        activity.startQqLogin()
    }
}
