/*
 * Shows a photo tool's result, lets the user compare it with the picked photo, and turns a save
 * into an order. A save first asks the backend for an upload slot and uploads the result as PNG.
 * It then records the object key in CropImage.resultKey and hands the typed e-mail to
 * CutOrderSubmitter; the created order arrives in onOrderCreated. Without a token, a save shows
 * the in-page login panel and sets isAuthFlow, and onResume runs the save once a token exists.
 * CropImage is the state shared between the tool, this screen and the order.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Patterns
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.StoragePrice
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.order.OrderDetailActivity
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.util.CropImage
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.LoginUtil
import com.cymezo.idpicture.util.OssUploader
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/**
 * Shows what a photo tool made (CropImage.result) for the spec in "SPEC"; saving orders the picked
 * photo cut to the spec (orders/cut, with the typed e-mail), then goes to payment, or to the order
 * when it is already paid. Without sign-in the login page opens first.
 */
class ChangeSavePhotoActivity : ActionBarActivity(), OrderCallback, LoginUtil.LoginResultListener {

    lateinit var spec: PhotoSpec
    var cutOrderPresenter: CutOrderPresenter? = null
    var phoneAuthHelper: PhoneNumberAuthHelper? = null
    var isAgreeChecked = false
    /** True after a save asked for sign-in: it goes on once signed in. */
    var isAuthFlow = false
    /** True while the login page shows. */
    var isLoginInProgress = false
        set(value) {
            field = value
            findViewById<View>(R.id.loginPanel).visibility = if (value) View.VISIBLE else View.GONE
        }

    override fun getLayoutId() = R.layout.activity_change_save_photo

    override fun initData() {
        // Both values are required: a missing "SPEC" extra or an unset CropImage.result throws
        // here.
        spec = intent.getParcelableExtra("SPEC")!!
        val result = CropImage.result!!
        setTitleText(spec.name)
        resetPhotoState(0)
        // Shows the result's width and height in pixels.
        findViewById<TextView>(R.id.sizeText).text = getString(R.string.photo_tool_size, result.width, result.height)
        cutOrderPresenter = CutOrderPresenter().also { it.attach(this) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initListeners() {
        findViewById<TextView>(R.id.btnSave).setOnThrottledClickListener {
            if (SharedPreferenceHelper.isTokenEmpty()) startLogin() else save()
        }
        // Held down, the picked photo shows; let go, the tool's result again.
        findViewById<ImageView>(R.id.photo).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> ReloadPhotoAction(this)()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> ChangeSaveResetPhotoStateAction(this)()
            }
            // Returning true consumes ACTION_DOWN, which is needed for the matching ACTION_UP or
            // ACTION_CANCEL to arrive.
            true
        }
        findViewById<CheckBox>(R.id.loginAgree).setOnCheckedChangeListener { _, checked -> isAgreeChecked = checked }
        // Each login button gets its own click class built with this activity; the checkbox above
        // only updates isAgreeChecked.
        findViewById<View>(R.id.loginWechat).setOnClickListener(AgreeAndProceedAltClick(this))
        findViewById<View>(R.id.loginWeibo).setOnClickListener(AgreeAndProceedClick(this))
        findViewById<View>(R.id.loginQq).setOnClickListener(AgreeAndProceedThirdClick(this))
        findViewById<View>(R.id.loginPhone).setOnClickListener(OauthRedirectClick(this))
        findViewById<View>(R.id.loginClose).setOnClickListener(DismissLoginClick(this))
    }

    override fun onResume() {
        super.onResume()
        // Catches the return from a login screen. isAuthFlow is cleared first so later resumes do
        // not save a second time, and the panel is hidden through the isLoginInProgress setter.
        if (isAuthFlow && !SharedPreferenceHelper.isTokenEmpty()) {
            isAuthFlow = false
            isLoginInProgress = false
            save()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cutOrderPresenter?.detach()
    }

    /** 1 shows the picked photo, 0 what the tool made of it. */
    fun refreshPhoto(state: Int) {
        findViewById<ImageView>(R.id.photo).setImageBitmap(if (state == 1) CropImage.bitmap else CropImage.result)
    }

    fun resetPhotoState(state: Int) = refreshPhoto(state)

    /**
     * Trimmed, so spaces around the address do not fail the e-mail check.
     */
    private val typedEmail get() = findViewById<EditText>(R.id.email).text.toString().trim()

    /** The photo goes to the typed address when it is an e-mail address. */
    fun shouldSendFrontImage() = Patterns.EMAIL_ADDRESS.matcher(typedEmail).matches()

    /** A card's other side goes to the same address. */
    fun shouldSendBackImage() = shouldSendFrontImage() && CropImage.getCropFlag()

    /** What the tool made goes up; the cut order names it. */
    private fun save() {
        showLoading(getString(R.string.photo_tool_working), false)
        disposable.add(networkService.ossUpload().map(ResponseBodyMapper())
            .map {
                // The upload runs inside map, as a step of the stream, and its response is closed
                // at once. The bytes are of CropImage.result, not the picked photo.
                OssUploader.upload(it.origin.uploadUrl!!, FileUtil.bitmapToPngBytes(CropImage.result!!), null, it.origin.objectKey).close()
                // The key is stored in CropImage.resultKey as well as emitted.
                it.origin.objectKey.also { key -> CropImage.resultKey = key }
            }
            .compose(HttpErrorHandler.createErrorMapper())
            .subscribe({ CutOrderSubmitter(this)(typedEmail) }, { onError(it) }))
    }

    /** The login page: the third-party sign-ins and the phone login. */
    private fun startLogin() {
        phoneAuthHelper = PhoneNumberAuthHelper.getInstance(this)
        isAuthFlow = true
        // Setting isLoginInProgress shows the login panel; isAuthFlow makes onResume run the save
        // once a token is stored.
        isLoginInProgress = true
    }

    override fun onOrderCreated(result: Order) {
        dismissLoading()
        // A paid order opens its details by orderId; an unpaid one goes to PayLauncher.
        if (result.isPaid) {
            startIntent(Intent(this, OrderDetailActivity::class.java).putExtra("order_id", result.orderId))
        } else {
            PayLauncher.launch(this, 1, result.orderId)
        }
    }

    override fun onError(e: Throwable) {
        dismissLoading()
        Toasts.showError(e)
    }

    /**
     * The price and payment callbacks of OrderCallback are left empty on this screen.
     */
    override fun onPriceLoaded(price: StoragePrice) {}

    override fun onPayResult(orderId: String?) {}

    override fun onPayCancel() {}

    fun startWechatLogin() {
        // WeChat sign-in needs the app installed; otherwise a toast says so and no listener is
        // set.
        if (iwxapi.isWXAppInstalled) login { LoginUtil.wechatLogin(iwxapi) } else Toasts.showStringRes(R.string.wechat_not_installed)
    }

    fun startWeiboLogin() = login { LoginUtil.weiboLogin(this) }

    fun startQqLogin() = login { LoginUtil.qqLogin(this, App.instance.appComponent.tencent) }

    private fun login(start: () -> Unit) {
        // The listener is set before the sign-in starts, so its answer returns to this activity.
        LoginUtil.setLoginResultListener(this)
        start()
    }

    /**
     * createConnection takes the token before the openid.
     */
    override fun onLoginSuccess(platform: String, openid: String, token: String) =
        accountManager.get().createConnection(platform, token, openid)

    override fun onLoginFailed(msg: String) = Toasts.showShort(msg)

    override fun onWechatCodeReceived(code: String) {
        // A WeChat sign-in yields a code, which is swapped here for the openid and access token; a
        // failure shows through onError.
        disposable.add(networkService.getWechatToken("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=$code&grant_type=authorization_code")
            .map(ResponseBodyMapper()).compose(HttpErrorHandler.createErrorMapper())
            .subscribe({ onLoginSuccess("wechat", it["openid"].asString, it["access_token"].asString) }, { onError(it) }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Activity results are passed on to LoginUtil after the base class sees them.
        LoginUtil.onActivityResult(requestCode, resultCode, data)
    }
}
