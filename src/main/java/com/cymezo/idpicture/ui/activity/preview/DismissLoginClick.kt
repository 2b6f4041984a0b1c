package com.cymezo.idpicture.ui.activity.preview

import android.view.View

/**
 * Closes the one-key login page and clears the login flags.
 */
internal class DismissLoginClick(private val activity: ChangeSavePhotoActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // With no phoneAuthHelper, only the two flags are reset.
        activity.phoneAuthHelper?.quitLoginPage()
        activity.isLoginInProgress = false
        activity.isAuthFlow = false
    }
}
