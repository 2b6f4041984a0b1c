/*
 * Click handler for the QQ login choice. With the agreement checked, it leaves the one-tap login
 * page and starts QQ login; otherwise it only shows a toast.
 */
package com.cymezo.idpicture.ui.activity.main

import android.view.View
import com.cymezo.idpicture.util.Toasts

class AgreementLoginClickActionThree : (View) -> Unit {

    private lateinit var activity: MainActivity

    constructor(activity: MainActivity) {
        this.activity = activity
    }

    override fun invoke(it: View) {
        if (!activity.isAgreementChecked) {
            Toasts.showLong("请同意服务条款")
            return
        }
        // Flag clears before the page closes and startQqLogin runs.
        activity.isAuthFlowActive = false
        // With a null helper, the page close is skipped but QQ login still starts.
        activity.mPhoneNumberAuthHelper()?.quitLoginPage()
        activity.startQqLogin()
    }


}
