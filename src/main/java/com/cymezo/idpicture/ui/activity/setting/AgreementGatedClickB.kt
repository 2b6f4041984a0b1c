/*
 * Starts WeChat login from the settings page only while the page's agreement flag is set;
 * otherwise it shows a long toast with a fixed message.
 */
package com.cymezo.idpicture.ui.activity.setting

import android.view.View
import com.cymezo.idpicture.util.Toasts

internal class AgreementGatedClickB(private val activity: SettingActivity) : (View) -> Unit {

    override fun invoke(p1: View) = onClick(p1)

    fun onClick(it: View) {
        if (!activity.isAgreementChecked) {
            Toasts.showLong("\u8bf7\u540c\u610f\u670d\u52a1\u6761\u6b3e")
        } else {
            // The flag is cleared before login starts, so any later login attempt needs the
            // agreement checked again.
            activity.isAgreementChecked = false
            activity.mAuthHelper?.quitLoginPage()
            activity.startWechatLogin()
        }
    }
}
