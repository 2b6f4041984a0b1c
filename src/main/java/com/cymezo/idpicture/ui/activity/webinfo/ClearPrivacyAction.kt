/*
 * Zero-argument action that overwrites the stored "Privacy" preference entry and then calls logout
 * on the app instance, in that order.
 */
package com.cymezo.idpicture.ui.activity.webinfo

import com.cymezo.idpicture.App
import com.cymezo.idpicture.util.SharedPreferenceHelper

internal object ClearPrivacyAction : () -> Unit {
    override fun invoke() {
        clearPrivacyAndLogout()
    }

    private fun clearPrivacyAndLogout() {
        SharedPreferenceHelper.putString("Privacy", "")
        with(App.instance) {
            logout()
        }
    }

}
