/*
 * Click handler that closes the login page and runs agreeAndPay, but only after the terms have
 * been agreed.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View
import com.cymezo.idpicture.util.Toasts

class AgreeAndPayClick(private val activity: SavePhotoActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // If the terms are not agreed, only a long toast appears and no state changes.
        if (!activity.isTermsAgreed) {
            Toasts.showLong("请同意服务条款")
            return
        }
        activity.loginPageShowing = false
        activity.mPhoneNumberAuthHelper?.quitLoginPage()
        activity.agreeAndPay()
    }
}
