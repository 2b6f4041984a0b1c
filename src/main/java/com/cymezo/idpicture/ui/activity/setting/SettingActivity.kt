/*
 * Settings and account screen whose logged-in state is derived in refreshPage from the connection
 * JSON cached in AccountManager. The screen attaches as RechargeListener in onCreate. Logins
 * through WeChat, QQ or Weibo end in onLoginSuccess, which creates a connection whose result comes
 * back in onResult and redraws the page. WeChat takes an extra step: the code it returns is
 * exchanged over HTTP for an access token and openid before onLoginSuccess runs. Developer actions
 * sit on three taps of the icon, a long press on the version and the host dialog, which stores a
 * new API base URL for the next start.
 */
package com.cymezo.idpicture.ui.activity.setting

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.cymezo.idpicture.App
import com.cymezo.idpicture.AppConfig
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ConnectionResult
import com.cymezo.idpicture.global.GlobalConfig
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.dialog.InputDialog
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.AccountManager
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.LoginUtil
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.UpdateCheck
import com.cymezo.idpicture.util.recordClick
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import kotlinx.android.synthetic.main.activity_setting.*
import okhttp3.HttpUrl

class SettingActivity : ActionBarActivity(), AccountManager.RechargeListener, LoginUtil.LoginResultListener {
    /**
     * Counts taps on the icon toward the three that show the greeting.
     */
    private var tapCount = 0

    var isAgreementChecked = false
    /**
     * Set only by refreshPage, and it decides what the quit button does.
     */
    var isLoggedInFlag = false
    var mAuthHelper: PhoneNumberAuthHelper? = null

    override fun getLayoutId() = R.layout.activity_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(getString(R.string.setting_setting))
        cameraSettings.setOnClickListener {
            recordClick("032")
            openCameraSettings()
        }
        clearCache.setOnClickListener {
            recordClick("033")
            clearCache()
        }
        changeHost.setOnClickListener {
            showHostInputDialog()
        }

        rate.setOnClickListener {
            recordClick("034")
            IntentUtil.openMarket(this)
        }
        version.text = ("Version ${AppUtil.getVersionName(this)}")
        icon.setOnClickListener { handleIconTap() }
        // A long press shows the build info and copies the stored uuid.
        version.setOnLongClickListener { showBuildInfo() }

        update.setOnClickListener {
            CheckUpdateClick(it)
            UpdateCheck.check(this, true)
        }
        privacy.setOnClickListener {
            recordClick("036")
            showUrl(GlobalConfig.privacyUrl)
        }
        photos.setOnClickListener {
            showUrl("https://portal.example/gallery/")
        }

        logout.setOnClickListener {
            TwoButtonAlertDialog.Builder(this)
                .setTitle("是否确认注销账号")
                .setMessage("注销后所有账户相关数据清空，余额无法找回")
                .setPositiveButton("确认") {
                    // deleteAccount runs only from the confirm button, and the negative button
                    // does nothing.
                    deleteAccount()
                }
                .setNegativeButton("取消", NoOpAction)
                .create()
                .show()
        }
        quitLogin.setOnClickListener {
            // With an account cached the connection is cancelled; otherwise the click is handed to
            // LogoutClickListener.
            if (isLoggedInFlag) accountManager.get().cancelConnection() else LogoutClickListener(this)(it)
        }
        // The screen is attached before refreshPage, so later account changes reach onResult.
        accountManager.get().attachListener(this, this)
        refreshPage()
    }

    /** Shows the account ID and whether the quit button logs out or in. */
    fun refreshPage() {
        // The purse is read from the cached connection JSON; no cache or no purse means logged
        // out.
        val purse = accountManager.get().rechargeInfo
            ?.let { gson.fromJson(it, ConnectionResult::class.java).purse }
        isLoggedInFlag = purse != null
        accountId.text = purse?.id?.toString() ?: getString(R.string.setting_not_logged_in)
        if (isLoggedInFlag) {
            // purse cannot be null in this branch because isLoggedInFlag was derived from it, so
            // the !! holds; a tap copies the id.
            accountId.setOnClickListener { IntentUtil.copy(this, "id", purse!!.id.toString()) }
        } else {
            accountId.setOnClickListener(NotLoggedInToastClick)
        }
        quitLogin.text = getString(if (isLoggedInFlag) R.string.setting_quit_login else R.string.login_now)
    }

    /**
     * Every account result redraws from the cache, and the passed type and info are not used.
     */
    override fun onResult(type: Int, rechargeInfo: String?) = refreshPage()

    override fun onUnauthorized() = SettingRefreshAction(this)()

    override fun onError2() {
    }

    override fun onCancelled() {
        Toasts.showShort(getString(R.string.setting_logged_out))
        SettingRefreshAction(this)()
    }

    /**
     * WeChat login needs the WeChat app installed. The result listener is set before each login,
     * so the result comes back to this screen.
     */
    fun startWechatLogin() {
        if (iwxapi.isWXAppInstalled) {
            LoginUtil.setLoginResultListener(this)
            LoginUtil.wechatLogin(iwxapi)
        } else {
            Toasts.showStringRes(R.string.wechat_not_installed)
        }
    }

    fun startQqLogin() {
        LoginUtil.setLoginResultListener(this)
        LoginUtil.qqLogin(this, App.instance.appComponent.tencent)
    }

    fun startWeiboLogin() {
        LoginUtil.setLoginResultListener(this)
        LoginUtil.weiboLogin(this)
    }

    override fun onLoginSuccess(platform: String, openid: String, token: String) {
        // The screen is attached again before createConnection, so the connection result reaches
        // onResult.
        accountManager.get().attachListener(this, this)
        accountManager.get().createConnection(platform, token, openid)
    }

    override fun onLoginFailed(msg: String) {
        Toasts.showShort(msg)
    }

    override fun onWechatCodeReceived(code: String) {
        // The WeChat code is exchanged directly with the WeChat OAuth endpoint, and the answer is
        // read as a JsonObject.
        disposable.add(
            networkService.getWechatToken("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code")
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper<JsonObject>())
                .subscribe({
                    // openid goes second and access_token third, matching onLoginSuccess(platform,
                    // openid, token).
                    onLoginSuccess("wechat", it["openid"].asString, it["access_token"].asString)
                }, { Toasts.showError(it) })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is also forwarded to LoginUtil, so the login flows that return
        // this way can finish.
        LoginUtil.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detached here to match the attach in onCreate.
        accountManager.get().detachListener(this, this)
    }

    private fun clearCache() {
        FileUtil.clearCache(this)
        Toasts.showStringRes(R.string.cache_cleared)
    }

    // Three taps on the icon show a greeting; debug builds then offer the token dialog
    private fun handleIconTap() {
        // The counter has no time window and keeps counting between taps until it reaches 3, where
        // it resets.
        tapCount++
        if (tapCount >= 3) {
            Toasts.showShort("Hi~~")
            // The count starts again from zero after each greeting.
            tapCount = 0
            // The token dialog appears only in debug builds.
            if (AppConfig.DEBUG) {
                showTokenDialog()
            }
        }
    }

    private fun showBuildInfo(): Boolean {
        // The version text is replaced by a fixed stamp followed by the install channel, and it
        // stays that way until the screen is recreated.
        val buildInfo = "2021-05-25T03:26Z: " + AppUtil.getChannel(this)
        version.text = buildInfo
        // This copies the stored "uuid" value to the clipboard.
        IntentUtil.copy(this, "uuid", SharedPreferenceHelper.getString("uuid"))
        // Returning true consumes the long press.
        return true
    }

    private fun pasteTokenFromClipboard() {
        try {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 获取复制、剪切的文本内容
            val text = clipboard.primaryClip!!.getItemAt(0).text
            // The clip text is a CharSequence, and only a plain String is accepted, so styled text
            // takes the failure branch.
            if (text is String) {
                // The clipboard text becomes the stored "token".
                SharedPreferenceHelper.putString("token", text)
            } else {
                Toasts.showShort("failed")
            }
        } catch (e: NullPointerException) {
            // An empty clipboard makes the !! throw, so the user sees the failure toast and the
            // cached account is kept.
            Toasts.showShort("failed")
            return
        }
        // This line runs after both branches of the if and is skipped only when the exception
        // returns early: the account cached for the old token is dropped.
        accountManager.get().rechargeInfo = null
    }

    private fun showHostInputDialog() {
        val d = InputDialog(this)
        d.setListener(object : InputDialog.InputDialogListener {
            override fun onInputConfirmed(inputString: String) {
                // Confirmed input is checked in saveHost; a cancel does nothing.
                saveHost(inputString)
            }

            override fun onInputCancelled(inputLayout: TextInputLayout) {

            }
        })
        d.show()
        d.setTitleText("host")
        d.setLabels("input new host", getString(android.R.string.cancel), getString(android.R.string.ok))
        d.setInputType(InputType.TYPE_CLASS_TEXT)
        d.enableClearOnDismiss()
    }

    private fun showTokenDialog() {
        TwoButtonAlertDialog.Builder(this)
            .setTitle("设置token")
            .setPositiveButton("从剪贴板复制") {
                pasteTokenFromClipboard()
            }
            .setNegativeButton("恢复", PlaceholderSaveAction)
            .setCancelable(true)
            .create()
            .show()
    }

    private fun openCameraSettings() {
        startIntent(Intent(this, CameraSettingActivity::class.java))
    }

    private fun saveHost(newHost: String) {
        // Blank input is stored as-is without parsing, so the saved host is cleared rather than
        // validated.
        if (newHost.isBlank()) {
            // A blank value is saved so the default base URL applies after a restart.
            SharedPreferenceHelper.putString("host", newHost)
            Toasts.showShort("restart the app and the host will be changed back to ${AppConfig.API_BASE_URL}")
            return
        }

        // HttpUrl.parse returns null for malformed input or a scheme other than http or https.
        var url = HttpUrl.parse(newHost)
        if (url == null) {
            Toasts.showShort("cannot parse url")
            return
        }
        if (url.pathSegments().last().isNotEmpty()) {
            Toasts.showShort("baseUrl must end in /: $url")
            return
        }
        // The raw input is stored, not the parsed url, and the change applies only after a
        // restart.
        SharedPreferenceHelper.putString("host", newHost)
        Toasts.showShort("restart the app and the host will be changed to $url")
        return
    }

    fun deleteAccount() {
        // The local token is cleared only in the success callback, so on error it is kept. The
        // subscription goes into disposable alongside the others.
        disposable.add(
            App.instance.appComponent.networkService
                .deleteUser()
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper<JsonObject>())
                .subscribe(
                    {
                        // The token and the cached account are cleared before refreshPage, so the
                        // page redraws as logged out.
                        SharedPreferenceHelper.putString("token", null)
                        accountManager.get().rechargeInfo = null
                        Toasts.showShort("已注销")
                        refreshPage()
                    },
                    { e ->
                        Toasts.showError(e)
                    }
                )
        )
    }
}
