/*
 * Builds the settings screen: onCreate wires each row to an action, most of them logging an
 * analytics event first. Actions open another screen, the store or a web page, clear caches, check
 * for updates, or call the account deletion API after a confirmation dialog. Developer paths sit
 * behind the app icon and the version label: three icon taps show a greeting and, in debug builds,
 * a dialog that sets the token from the clipboard, while a long press on the version label shows
 * build and channel info. A host override is checked and stored in AppPrefs, and a toast tells the
 * user that a restart is needed.
 */
package com.elvera.mugshot.ui.activity.setting

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import com.google.android.material.textfield.TextInputLayout
import com.elvera.mugshot.App
import com.elvera.mugshot.R
import com.elvera.mugshot.base.ActionBarActivity
import com.elvera.mugshot.base.openWebView
import com.elvera.mugshot.c.UrlConfig
import com.elvera.mugshot.common.AccountStore
import com.elvera.mugshot.common.Analytics
import com.elvera.mugshot.common.AppPrefs
import com.elvera.mugshot.common.DensityUtils
import com.elvera.mugshot.common.PathUtils
import com.elvera.mugshot.common.PreferenceUtil
import com.elvera.mugshot.common.ToastUtils
import com.elvera.mugshot.common.UpdateChecker
import com.elvera.mugshot.http.ResponseMapper
import com.elvera.mugshot.http.RxSchedulers
import com.elvera.mugshot.ui.activity.order.OrderService
import com.elvera.mugshot.ui.dialog.InputDialog
import com.elvera.mugshot.ui.dialog.MessageDialog
import com.umeng.analytics.AnalyticsConfig
import kotlinx.android.synthetic.main.activity_setting.*
import okhttp3.HttpUrl

class SettingActivity : ActionBarActivity() {
    /**
     * Counts icon taps toward the three-tap trigger; handleIconTap sets it back to 0 each time it
     * reaches three, so every later greeting needs three new taps.
     */
    private var tapCount = 0

    override fun getContentViewId() = R.layout.activity_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setActionBarTitle(getString(R.string.setting_setting))
        cameraSettings.setOnClickListener {
            Analytics.event("032")
            openCameraSettings()
        }
        clearCache.setOnClickListener {
            Analytics.event("033")
            clearCache()
        }
        changeHost.setOnClickListener {
            showHostInputDialog()
        }

        rate.setOnClickListener {
            Analytics.event("034")
            PreferenceUtil.openStore(this)
        }
        version.text = ("Version ${DensityUtils.getVersionName(this)}")
        icon.setOnClickListener { handleIconTap() }
        version.setOnLongClickListener { showBuildInfo() }

        update.setOnClickListener {
            Analytics.event("035")
            UpdateChecker.checkVersion(this, true)
        }
        privacy.setOnClickListener {
            Analytics.event("036")
            openWebView(UrlConfig.privacyPolicy())
        }
        photos.setOnClickListener {
            openWebView("https://portal.example/gallery/")
        }

        logout.setOnClickListener {
            // deleteAccount runs only from this dialog's confirm button; the negative button does
            // nothing.
            MessageDialog.Builder(this)
                .setTitle("是否确认注销账号")
                .setMessage("注销后所有账户相关数据清空，余额无法找回")
                .addButton("确认") {
                    deleteAccount()
                }
                .addNegativeButton("取消") { }
                .build()
                .show()
        }
    }

    private fun clearCache() {
        PathUtils.clearInternalCache(this)
        PathUtils.clearExternalCache(this)
        PathUtils.clearTempFiles()
        ToastUtils.showShort(R.string.cache_cleared)
    }

    // Three taps on the icon show a greeting; debug builds then offer the token dialog
    private fun handleIconTap() {
        tapCount++
        if (tapCount >= 3) {
            // The greeting text depends on whether the current user is VIP.
            ToastUtils.show(if (App.currentUser().isVip) "呵呵" else "Hi~~")
            tapCount = 0
            if (DensityUtils.isDebug()) {
                showTokenDialog()
            }
        }
    }

    private fun showBuildInfo(): Boolean {
        // Returning true below marks the long press as consumed, so no click fires after it; the
        // "uuid" value is also copied from AppPrefs into PreferenceUtil storage.
        val buildInfo = "2021-05-25T03:26Z: " + AnalyticsConfig.getChannel(this)
        version.text = buildInfo
        PreferenceUtil.save(this, "uuid", AppPrefs.get("uuid"))
        return true
    }

    private fun pasteTokenFromClipboard() {
        try {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 获取复制、剪切的文本内容
            val text = clipboard.primaryClip!!.getItemAt(0).text
            // getText returns a CharSequence, so only a clip held as a plain String is saved, and
            // styled text gets the failure toast; a missing clip makes the !! above throw, which
            // the catch turns into the same toast and an early return.
            if (text is String) {
                AppPrefs.setToken(text)
            } else {
                ToastUtils.show("failed")
            }
        } catch (e: NullPointerException) {
            ToastUtils.show("failed")
            return
        }
        // Runs after both the String and the non-String branch; only the NullPointerException path
        // returns before clearing the OrderService token.
        OrderService.setToken(null)
    }

    private fun showHostInputDialog() {
        val d = InputDialog(hostActivity())
        d.setCallback(object : InputDialog.InputCallback {
            override fun onConfirm(inputString: String) {
                saveHost(inputString)
            }

            override fun onInputRejected(inputLayout: TextInputLayout) {

            }
        })
        d.show()
        d.showTitle("host")
        d.setLabels("input new host", getString(android.R.string.cancel), getString(android.R.string.ok))
        d.setInputType(InputType.TYPE_CLASS_TEXT)
        d.enableClearOnDismiss()
    }

    private fun showTokenDialog() {
        MessageDialog.Builder(this)
            .setTitle("设置token")
            .addButton("从剪贴板复制") {
                pasteTokenFromClipboard()
            }
            .addNegativeButton("恢复") {
                // This button writes a fixed token value into AppPrefs instead of reading the
                // clipboard.
                AppPrefs.setToken("placeholder")
            }
            .setCancelable(true)
            .build()
            .show()
    }

    private fun openCameraSettings() {
        openActivity(Intent(this, CameraSettingActivity::class.java))
    }

    private fun saveHost(newHost: String) {
        // Blank input is stored as it is rather than rejected, and the toast says a restart
        // returns to the default backend.
        if (newHost.isBlank()) {
            AppPrefs.put("host", newHost)
            ToastUtils.show("restart the app and the host will be changed back to https://backend.example/v1/")
            return
        }

        var url = HttpUrl.parse(newHost)
        if (url == null) {
            ToastUtils.show("cannot parse url")
            return
        }
        if (url.pathSegments().last().isNotEmpty()) {
            ToastUtils.show("baseUrl must end in /: $url")
            return
        }
        // The raw input string is saved, not the parsed url.
        AppPrefs.put("host", newHost)
        ToastUtils.show("restart the app and the host will be changed to $url")
        return
    }

    /**
     * The Disposable goes into disposables(); on success the token in the AccountStore returned by
     * accountProvider() is set to null, and any error is shown through ToastUtils.showError.
     */
    fun deleteAccount() {
        disposables().add(
            App.instance.api()
                .deleteUser()
                .map(ResponseMapper())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(
                    {
                        (accountProvider().get() as AccountStore).setToken(null)
                        ToastUtils.showShort("已注销")
                    },
                    { e ->
                        ToastUtils.showError(e)
                    }
                )
        )
    }
}
