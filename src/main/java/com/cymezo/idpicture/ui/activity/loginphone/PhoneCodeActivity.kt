package com.cymezo.idpicture.ui.activity.loginphone

import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ConnectionResult
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.AccountManager
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.VerifyCodeTimerWidgetController
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlinx.android.synthetic.main.activity_phone_code.*

/**
 * The second step of the phone login: OauthActivity has had a code sent to the "phone" extra;
 * the code typed here logs the phone in. A new code can be asked for once the countdown ends.
 */
class PhoneCodeActivity : ActionBarActivity(), AccountManager.RechargeListener {

    private val timerController = VerifyCodeTimerWidgetController("phone_code")
    private var phone = ""

    override fun getLayoutId(): Int = R.layout.activity_phone_code

    override fun initData() {
        super.initData()
        phone = intent.getStringExtra("phone") ?: ""
        setTitleText(getString(R.string.phone_code_title))
        phoneText.text = getString(R.string.phone_code_sent, phone)
        sendCode.attachController(timerController)
        // The code was sent just before this screen opened, so the countdown starts at once.
        if (!timerController.isActive) {
            sendCode.isClickable = false
            timerController.start()
        }
        accountManager.get().attachListener(this, this)
    }

    override fun initListeners() {
        super.initListeners()
        sendCode.setOnThrottledClickListener {
            if (timerController.isActive) return@setOnThrottledClickListener
            sendCode.isClickable = false
            timerController.start()
            accountManager.get().attachListener(this, this)
            accountManager.get().fetchPhone(phone = phone)
        }

        login.setOnThrottledClickListener {
            val code = etCode.text.toString().trim()
            if (code.isEmpty()) {
                Toasts.showLong(getString(R.string.phone_code_empty))
                return@setOnThrottledClickListener
            }
            accountManager.get().attachListener(this, this)
            accountManager.get().fetchPhone(phone = phone, code = code)
        }
    }

    /**
     * A result with a purse means the phone is logged in; the answer to a resent code has none.
     */
    override fun onResult(type: Int, rechargeInfo: String?) {
        val accountInfo = gson.fromJson(rechargeInfo, ConnectionResult::class.java)
        if (accountInfo.purse != null) {
            Toasts.showShort(getString(R.string.phone_code_logged_in))
            onBackPressed()
        }
    }

    override fun onUnauthorized() {
    }

    override fun onError2() {
    }

    override fun onCancelled() {
    }

    override fun onDestroy() {
        super.onDestroy()
        sendCode.detachController()
        accountManager.get().detachListener(this, this)
    }
}
