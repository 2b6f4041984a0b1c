package com.cymezo.idpicture.ui.activity.preview

import android.view.View

class LoginPageDismissClick(private val activity: EditSavePhotoActivity) : (View) -> Unit {

    /**
     * Invoked when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    override fun invoke(view: View) {
        handleClick(view)
    }

    /**
     * Hides and quits the login page and clears loading, without starting any login or navigation.
     */
    public fun handleClick(view: View) { EditSavePhotoActivity.setLoginPageVisible(activity, false)
        EditSavePhotoActivity.getAuthHelper(activity)?.quitLoginPage()
        EditSavePhotoActivity.setLoginLoading(activity,false)
    }
}
