package com.cymezo.idpicture.ui.activity.preview

import android.content.Intent
import android.view.View
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity

class EditSaveOauthRedirectClick(private val activity: EditSavePhotoActivity) : (View) -> Unit {

    /**
     * Invoked when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    override fun invoke(view: View) {
        handleClick(view)
    }

    /**
     * Closes the one-tap login page and clears its loading state before opening OauthActivity, so
     * neither stays visible behind it.
     */
    public fun handleClick(view: View) { EditSavePhotoActivity.getAuthHelper(activity)?.quitLoginPage()
        EditSavePhotoActivity.setLoginPageVisible(activity, false)
        EditSavePhotoActivity.setLoginLoading(activity,false)
        activity.startIntent(Intent(activity, OauthActivity::class.java))
    }
}
