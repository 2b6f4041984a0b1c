package com.cymezo.idpicture.ui.activity.preview

import android.content.Intent
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/**
 * A preview screen whose save and print actions ask for the service terms and, when needed, a
 * login first.
 */
abstract class BasePreviewActivity : BaseActivity() {
    var authHelper: PhoneNumberAuthHelper? = null
    var isAgreementChecked = false
    private var loginLoading = false
    private var phoneLoginActive = false
    private var photoState = 0
    private var photoType = 0

    fun setLoginLoading(loading: Boolean) {
        loginLoading = loading
    }

    fun setPhoneLoginActive(active: Boolean) {
        phoneLoginActive = active
    }

    fun setPhotoState(state: Int) {
        photoState = state
    }

    fun setPhotoType(type: Int) {
        photoType = type
    }

    /** One-click login needs the carrier's service; without it the phone-number login opens. */
    fun loginWithPhone() {
        authHelper = PhoneNumberAuthHelper.getInstance(this)
        if (authHelper?.checkEnvAvailable() == true) {
            phoneLoginActive = true
            loginLoading = true
        } else {
            startIntent(Intent(this, OauthActivity::class.java))
        }
    }

    abstract fun payOrder()

    abstract fun submitCertificate()
}
