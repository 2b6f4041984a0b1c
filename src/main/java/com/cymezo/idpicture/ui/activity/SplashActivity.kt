/*
 * Runs the splash screen and gates startup on the stored "Privacy" preference. On each resume, an
 * empty value shows the privacy dialog; otherwise the customer-service SDK is initialised and
 * MainActivity opens after 2000 ms. Agreeing saves the preference, initialises the SDKs and opens
 * MainActivity after 300 ms. Declining shows DisagreeToast and keeps the dialog path.
 */
package com.cymezo.idpicture.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.cymezo.idpicture.AppConfig
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.dialog.PrivacyDialog
import com.qiyukf.unicorn.api.Unicorn
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class SplashActivity : ActionBarActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    private var privacyDialog: PrivacyDialog? = null

    private val handler = Handler()

    private val startMain = Runnable {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // Stops the delayed launch if the user leaves during the wait; onResume posts it again
        // when they return.
        handler.removeCallbacks(startMain)
        privacyDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        val privacy = SharedPreferenceHelper.getString("Privacy")
        // An empty value means the user has not yet agreed, so the dialog is shown again on every
        // resume until they accept.
        if (privacy.isEmpty()) {
            showPrivacyDialog()
        } else {
            Unicorn.initSdk() // 七鱼客服
            handler.postDelayed(startMain, 2000)
        }
    }

    /**
     * 显示合规弹框
     */
    private fun showPrivacyDialog() {
        privacyDialog = PrivacyDialog(this)
        privacyDialog?.takeIf { !it.isShowing }?.apply {
            setOnPrivacyClickListener(object : PrivacyDialog.PrivacyClickListener {
                override fun url() {
                    showUrl(AppConfig.BASE_URL + "agreement.html")
                }
            })
            setOnBooleanListener { agreed ->
                if (!agreed) {
                    this@SplashActivity.runOnUiThread(DisagreeToast)
                } else {
                    // Storing a non-empty value makes later onResume calls skip the dialog and go
                    // straight to the timed launch.
                    SharedPreferenceHelper.putString("Privacy", "YES")
                    SharedPreferenceHelper.putInt("enternum", 2)
                    Unicorn.initSdk() // 七鱼客服初始化
                    UMConfigure.init(this@SplashActivity, 1, null)
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);

                    Handler().postDelayed({
                        this@SplashActivity.startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        this@SplashActivity.finish()
                    }, 300)
                }
            }
            show()
        }
    }
}
