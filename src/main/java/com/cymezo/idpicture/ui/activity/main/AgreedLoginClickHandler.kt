/*
 * Click handler that starts the fragment's WeChat login, but only once the terms are agreed.
 */
package com.cymezo.idpicture.ui.activity.main

import android.view.View
import com.cymezo.idpicture.util.Toasts

class AgreedLoginClickHandler(private val fragment: ActivityBannerFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        // Without agreement, it only shows a toast and leaves the auth flags and login page
        // untouched.
        if (!fragment.isTermsAgreed) {
            Toasts.showLong("请同意服务条款")
            return
        }
        fragment.isAuthPageShown = false
        fragment.phoneAuthHelper?.quitLoginPage()
        fragment.loginWithWechat()
    }
}
