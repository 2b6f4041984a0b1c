/*
 * Click handler for the other login: if the agreement box is checked it clears auth loading,
 * closes the login page and starts that login.
 */
package com.cymezo.idpicture.ui.activity.mine

import android.view.View
import com.cymezo.idpicture.util.Toasts

class AgreementOtherLoginClick(private val fragment: MineFragment) : (View) -> Unit {

    override fun invoke(it: View) {
        fragment.run {
            if (isAgreementChecked) {
                isAuthLoading = false
                // Skipped when authHelper is null, and startOtherLogin still runs.
                authHelper?.quitLoginPage()
                startOtherLogin()
            } else {
                // Unchecked agreement leaves all state as it was.
                Toasts.showLong("请同意服务条款")
            }
        }
    }
}
