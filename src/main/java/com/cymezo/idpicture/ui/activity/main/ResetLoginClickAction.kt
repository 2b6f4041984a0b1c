/*
 * Click handler that closes the one-tap login page and clears both login flags without opening any
 * other screen.
 */
package com.cymezo.idpicture.ui.activity.main

import android.view.View

class ResetLoginClickAction : (View) -> Unit {
    private lateinit var activity: MainActivity

    constructor(activity: MainActivity) {
        this.activity = activity
    }

    override fun invoke(it: View) {
        activity.isAuthFlowActive = false
        activity.mPhoneNumberAuthHelper()?.quitLoginPage()
        activity.isLoginPageVisible = false
    }


}
