/*
 * Click handler that clears the fragment's login flags, closes the current login page and opens
 * OauthActivity from the fragment's host activity.
 */
package com.cymezo.idpicture.ui.activity.mine

import android.content.Intent
import android.view.View
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity

class LoginOauthClick(private val fragment: MineFragment) : (View) -> Unit {

    override fun invoke(it: View) {
        fragment.run {
            isAuthLoading = false
            // Skipped when authHelper is null, and OauthActivity still opens.
            authHelper?.quitLoginPage()
            isOauthPageVisible = false
            baseActivity.startIntent(Intent(baseActivity, OauthActivity::class.java))

        }
    }
}
