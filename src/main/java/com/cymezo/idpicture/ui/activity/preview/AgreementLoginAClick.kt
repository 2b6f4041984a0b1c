/*
 * Click handler that checks the agreement box, then clears it, closes the auth login page and
 * calls the activity's startLoginA.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.view.View
import com.cymezo.idpicture.util.Toasts

internal class AgreementLoginAClick(private val activity: CartoonSaveActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        // If the box is unchecked, only a long toast shows and nothing else changes.
        if (!activity.isAgreementChecked()) {
            Toasts.showLong("请同意服务条款")
            return
        }
        activity.setAgreementChecked(false)
        activity.getAuthHelper()?.quitLoginPage()
        activity.startLoginA()
    }
}
