/*
 * Drives a login screen where the user either enters a mobile number or signs in through QQ,
 * WeChat or Weibo, with every path gated by a privacy-consent checkbox. initData builds the
 * clickable agreement text, initListeners wires the phone field and buttons, and onResume resets
 * consent and registers the LoginUtil listener and WeChat callbacks that onDestroy later clears.
 * Each login start goes through resetLoginState, which attaches this activity to the account
 * manager and shows a loading dialog. Successful third-party logins end in createConnection, while
 * the phone path's reply arrives in onResult, which opens code entry or closes the screen.
 */
package com.cymezo.idpicture.ui.activity.loginphone

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat

import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ConnectionResult
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.global.GlobalConfig
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.AccountManager
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.LoginUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import callback.CallbackHolder
import kotlinx.android.synthetic.main.activity_oauth.*

class OauthActivity : ActionBarActivity(), AccountManager.RechargeListener,
    LoginUtil.LoginResultListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_oauth
    }

    // Consent flag read by every login button; onResume and resetLoginState both clear it, so the
    // box must be ticked again before each attempt.
    private var privacyChecked = false

    override fun initData() {
        super.initData()
        val privacyText = "同意智能证件照《用户协议》和《隐私协议》"
        val privacyString = SpannableStringBuilder(privacyText)
        // Offsets are character indices into privacyText: 7 to 13 covers the first bracketed title
        // 《用户协议》 (indices 7 through 12) and 14 to 20 covers 《隐私协议》 (14 through 19). Editing the
        // text means recomputing both ranges.
        privacyString.setSpan(AgreementSpan(), 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        privacyString.setSpan(
            PrivacySpan(),
            14,
            20,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod routes taps on the text to the spans' onClick; without it the spans
        // would only change colour.
        privacytxt.movementMethod = LinkMovementMethod.getInstance()
        privacytxt.text = privacyString
    }

    override fun initListeners() {
        super.initListeners()

        // Only afterTextChanged acts: it re-validates the untrimmed text on every edit and toggles
        // the button's clickability and background, so a trailing space makes the number invalid
        // here.
        etPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val phone = etPhone.text.toString()

                if (isValidPhone(phone)) {
                    next.isClickable = true
                    next.setBackgroundResource(R.drawable.corner_blue)
                } else {
                    next.isClickable = false
                    next.setBackgroundResource(R.drawable.corner_e5e5e6_6)

                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        // 登录&注册
        next.setOnThrottledClickListener {
            // The click path trims and rejects only an empty number; the stricter format check
            // lives in the text watcher and in onResume.
            val test: String = etPhone.text.toString().trim()
            if (test.isEmpty()) {
                Toasts.showLong("请输入手机号")
                return@setOnThrottledClickListener
            }
            if (privacyChecked) {
                // resetLoginState runs before fetchPhone so the listener is attached and the
                // loading dialog is shown before the request starts.
                resetLoginState()
                accountManager.get().fetchPhone(
                    phone = test
                )
            } else {
                Toasts.showLong("请阅读并同意")
            }
        }

        privacyimg.setOnThrottledClickListener {
            if (privacyChecked) {
                privacyChecked = false
                privacyimg.setImageResource(R.drawable.corner_select_empty)
            } else {
                privacyChecked = true
                privacyimg.setImageResource(R.drawable.corner_select_fill)
            }
        }

        loginQQ.setOnThrottledClickListener {
            if (privacyChecked) {
                startQqLoginFlow()
            } else {
                Toasts.showLong("请同意服务条款")
            }
        }

        loginWechat.setOnThrottledClickListener {
            if (privacyChecked) {
                startWechatLoginFlow()
            } else {
                Toasts.showLong("请同意服务条款")

            }
        }

        loginWeibo.setOnThrottledClickListener {
            if (privacyChecked) {
                startWeiboLoginFlow()
            } else {
                Toasts.showLong("请同意服务条款")

            }
        }
    }

    fun isValidPhone(mobiles: String): Boolean {
        if (TextUtils.isEmpty(mobiles)) return false
        // Requires exactly eleven digits, starting with 1 and with a second digit that is not 0,
        // matched against the whole string: 13800138000 passes, while 10800138000 and 1380013800
        // fail.
        val p = Regex("[1][123456789]\\d{9}")
        return p.matches(mobiles)
    }

    override fun onResult(
        type: Int,
        rechargeInfo: String?
    ) {
        // The reply is parsed as ConnectionResult; a null purse sends the user to
        // PhoneCodeActivity with the trimmed phone, and any other value simply closes the screen.
        val accountInfo = gson.fromJson(rechargeInfo, ConnectionResult::class.java)
        when (accountInfo.purse) {
            null -> {
                val intent1 = Intent(this, PhoneCodeActivity::class.java)
                    .putExtra("phone", etPhone.text.toString().trim())
                this.startIntent(intent1)
                // After the next screen starts, onBackPressed finishes this one so back navigation
                // skips it.
                onBackPressed()
            }
            else -> {
                onBackPressed()
            }
        }
    }

    // Called by LoginUtil for QQ and Weibo; the arguments go to createConnection as platform,
    // token, openid, the same order the WeChat path uses.
    override fun onLoginSuccess(platform: String, openid: String, token: String) {
        dismissLoading()
        accountManager.get().createConnection(platform, token, openid)
    }

    override fun onLoginFailed(msg: String) {
        dismissLoading()
        Toasts.showShort(msg)
    }

    override fun onCancelled() {
    }

    override fun onUnauthorized() {
    }

    override fun onError2() {
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards activity results so LoginUtil can finish the SDK flows started from this
        // activity.
        LoginUtil.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置状态栏为全透明
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Drawing the system bar background with the translucent flag cleared lets the transparent
        // statusBarColor below take effect, while the flags above lay content under the bar with
        // dark icons.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = Color.argb(0, 0, 0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the callbacks set in onResume so CallbackHolder no longer holds lambdas that
        // capture this destroyed activity.
        CallbackHolder.setWechatCodeCallback(null)
        CallbackHolder.setWechatErrorCallback(null)
    }

    override fun onResume() {
        super.onResume()
        // Consent and button state are recomputed on each resume, so returning from the agreement
        // pages or another screen requires ticking the box again.
        privacyimg.setImageResource(R.drawable.corner_select_empty)
        privacyChecked = false
        if (isValidPhone(etPhone.text.toString())) {
            next.isClickable = true
            next.setBackgroundResource(R.drawable.corner_blue)
        } else {
            next.isClickable = false
            next.setBackgroundResource(R.drawable.corner_e5e5e6_6)
        }
        // 注册LoginUtil的监听器接收结果
        LoginUtil.setLoginResultListener(this)

        // A WeChat code can arrive either through this CallbackHolder lambda or through
        // onWechatCodeReceived; both build the same token request.
        CallbackHolder.setWechatCodeCallback { code ->
            fetchWechatAccessToken("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code")
        }

        CallbackHolder.setWechatErrorCallback { msg ->
            dismissLoading()
            Toasts.showShort(msg)
        }
    }

    override fun onWechatCodeReceived(code: String) {
        fetchWechatAccessToken("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code")
    }

    private fun startQqLoginFlow() {
        val tencent = App.instance.appComponent.tencent
        // The QQ login starts only when the shared Tencent session is not already valid.
        if (!tencent.isSessionValid) {
            resetLoginState()
            LoginUtil.qqLogin(this, tencent)
        }
    }

    private fun startWeiboLoginFlow() {
        resetLoginState()
        LoginUtil.weiboLogin(this)
    }

    private fun startWechatLoginFlow() {
        // The install check comes before resetLoginState, so no loading dialog appears when WeChat
        // is missing; registerApp runs before the login request.
        if (iwxapi.isWXAppInstalled) {
            resetLoginState()
            iwxapi.registerApp("YOUR_WECHAT_APP_ID")
            LoginUtil.wechatLogin(iwxapi)
        } else {
            Toasts.showStringRes(R.string.wechat_not_installed)
        }
    }

    private fun fetchWechatAccessToken(url: String) {
        App.instance.appComponent.networkService.getWechatToken(url)
            .map(ResponseBodyMapper())
            .compose(HttpErrorHandler.createErrorMapper())
            .doOnTerminate {
                onTokenRequestFinished()
            }
            .subscribe({
                // The response is indexed by key; a missing openid or access_token throws inside
                // this try and is reported through showAuthError, the same way a network error is.
                try {
                    val openId = it["openid"].asString
                    val accessToken = it["access_token"].asString
                    recordClick("159")
                    dismissLoading()
                    accountManager.get().createConnection("wechat", accessToken, openId)
                } catch (throwable: Throwable) {
                    showAuthError(throwable)
                }
            }, this::showAuthError)
            .let(disposable::add)
    }

    private fun onTokenRequestFinished() = Unit

    // Shared failure handler that logs the error, hides the loading dialog and shows a generic
    // authorisation-failed toast.
    private fun showAuthError(error: Throwable) {
        LogUtil.e(error)
        dismissLoading()
        Toasts.showShort("授权失败")
    }

    private fun resetLoginState() {
        privacyChecked = false
        privacyimg.setImageResource(R.drawable.corner_select_empty)
        accountManager.get().attachListener(this, this)
        // runOnUiThread lets this be called off the main thread, although every caller shown here
        // runs from a click handler.
        runOnUiThread {
            showLoading("加载中，马上好~", true)
        }
    }


    // Both spans override updateDrawState to use the Primary colour without an underline, and they
    // differ only in the page passed to showUrl.
    private inner class AgreementSpan : ClickableSpan() {
        override fun onClick(widget: View) {
            showUrl("http://docs.example/treaty/uniAgree.html?product_name=智能证件照&Co_full_name=ExampleCo")
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(this@OauthActivity, R.color.Primary)    //设置文字颜色
            ds.isUnderlineText = false    //去掉下划线
        }
    }

    private inner class PrivacySpan : ClickableSpan() {
        override fun onClick(widget: View) {
            showUrl(GlobalConfig.privacyUrl)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(this@OauthActivity, R.color.Primary)    //设置文字颜色
            ds.isUnderlineText = false    //去掉下划线
        }
    }
}
