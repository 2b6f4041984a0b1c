/*
 * Click handler that closes the login flow by clearing the OAuth page flag and auth loading, then
 * closing the login page.
 */
package com.cymezo.idpicture.ui.activity.mine

import android.view.View

class DismissLoginClick(private val fragment: MineFragment) : (View) -> Unit {

    override fun invoke(it: View) {
        fragment.run {
            isOauthPageVisible = false
            isAuthLoading = false
            authHelper?.quitLoginPage()
        }
    }
}
