/*
 * Shows the cartoon made from the user's photo, lets a press compare it with the original, and
 * saves it. With a token, saveCartoon posts the cut image and style code, loads the answered URL
 * as a bitmap and writes it to the album. Without one, startLogin tries the carrier one-click
 * service and falls back to OauthActivity. The WeChat, QQ and Weibo sign-ins all report through
 * this LoginResultListener; a WeChat code is first swapped for a token, and onLoginSuccess then
 * links the account through accountManager.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CartoonOrderRequest
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity
import com.cymezo.idpicture.util.CartoonImage
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.LoginUtil
import com.cymezo.idpicture.util.MediaStoreUtils
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import kotlinx.android.synthetic.main.activity_cartoon_save.*

/**
 * Saves the cartoon: a signed-in user orders it from the backend (order/extra/cartoon), which
 * answers the cartoon's full-size URL; that image goes to the album. Without sign-in the login
 * opens first.
 */
class CartoonSaveActivity : ActionBarActivity(), LoginUtil.LoginResultListener {

    private var authHelper: PhoneNumberAuthHelper? = null
    private var agreementChecked = false
    private var loginPageOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setSecureWindow()
        super.onCreate(savedInstanceState)
        setTitleText("保存头像")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cartoon_save
    }

    override fun initData() {
        super.initData()
        // Starts on the cartoon image and the unsaved button text.
        setPreviewState(0)
        setSaveState(0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initListeners() {
        super.initListeners()
        // Returning true consumes ACTION_DOWN, which is what lets the matching ACTION_UP or
        // ACTION_CANCEL reach this listener; a press shows the original photo.
        img.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> setPreviewState(1)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> ZeroStateAction(this)()
            }
            true
        }
        btnSave.setOnThrottledClickListener {
            trackEventWithDetail("漫画头像保存页", "保存")
            if (SharedPreferenceHelper.isTokenEmpty()) startLogin() else saveCartoon()
        }
    }

    /** The carrier's one-click sheet when its service answers, else the phone login. */
    private fun startLogin() {
        authHelper = PhoneNumberAuthHelper.getInstance(this)
        // With the one-click service usable, only loginPageOpen is set here; otherwise
        // OauthActivity opens.
        if (authHelper?.checkEnvAvailable() == true) {
            setLoginPageOpen(true)
        } else {
            startIntent(Intent(this, OauthActivity::class.java))
        }
    }

    private fun saveCartoon() {
        // No cut image means nothing to order, so the tap does nothing, not even the loading
        // dialog.
        val cutImage = CartoonImage.cutImage ?: return
        showLoading(getString(R.string.cartoon_saving), false)
        // The style code may be null. The second map downloads the answered url inside the stream,
        // so a failed download ends in the error branch just like a failed request.
        disposable.add(networkService.OrderCartoonTask(CartoonOrderRequest(cutImage, CartoonImage.style?.styleCode))
                .map(ResponseBodyMapper())
                .map { ImageLoader.loadBitmap(it.url) }
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({
                    // The timestamped name gives each save its own file unless two land in the
                    // same millisecond.
                    MediaStoreUtils.saveImage(this, it, "证件照", "cartoon_${System.currentTimeMillis()}.jpg")
                    dismissLoading()
                    OneStateAction(this)()
                    Toasts.showStringRes(R.string.cartoon_saved)
                }, {
                    // The loading dialog is dismissed on both branches.
                    dismissLoading()
                    Toasts.showError(it)
                }))
    }

    fun getAuthHelper(): PhoneNumberAuthHelper? = authHelper

    fun isAgreementChecked(): Boolean = agreementChecked

    fun setAgreementChecked(checked: Boolean) {
        agreementChecked = checked
    }

    fun setLoginPageOpen(open: Boolean) {
        loginPageOpen = open
    }

    /** 0 shows the cartoon, 1 the original photo. */
    fun setPreviewState(state: Int) {
        img.setImageBitmap(if (state == 1) CartoonImage.originalBitmap else CartoonImage.cartoonBitmap)
    }

    /** 1 once the cartoon is in the album. */
    fun setSaveState(state: Int) {
        btnSave.setText(if (state == 1) R.string.cartoon_saved else R.string.cartoon_save)
    }

    // WeChat sign-in needs the app installed. The listener is set before each start so the
    // platform's answer comes back to this screen.
    fun startLoginA() {
        if (iwxapi.isWXAppInstalled) {
            LoginUtil.setLoginResultListener(this)
            LoginUtil.wechatLogin(iwxapi)
        } else {
            Toasts.showStringRes(R.string.wechat_not_installed)
        }
    }

    fun startLoginB() {
        LoginUtil.setLoginResultListener(this)
        LoginUtil.qqLogin(this, App.instance.appComponent.tencent)
    }

    fun startLoginC() {
        LoginUtil.setLoginResultListener(this)
        LoginUtil.weiboLogin(this)
    }

    // createConnection takes the token before the openid.
    override fun onLoginSuccess(platform: String, openid: String, token: String) {
        accountManager.get().createConnection(platform, token, openid)
    }

    override fun onLoginFailed(msg: String) {
        Toasts.showShort(msg)
    }

    override fun onWechatCodeReceived(code: String) {
        // A WeChat sign-in yields only a code; it is swapped here for the openid and access token
        // before onLoginSuccess links the account.
        disposable.add(networkService.getWechatToken("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code")
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({
                    onLoginSuccess("wechat", it["openid"].asString, it["access_token"].asString)
                }, { Toasts.showError(it) }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result also reaches LoginUtil, after the base class has handled it.
        LoginUtil.onActivityResult(requestCode, resultCode, data)
    }
}
