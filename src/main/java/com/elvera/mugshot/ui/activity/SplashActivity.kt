package com.elvera.mugshot.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.elvera.mugshot.R
import com.elvera.mugshot.base.ActionBarActivity
import com.elvera.mugshot.base.openWebPage
import com.elvera.mugshot.config.UrlConfig
import com.elvera.mugshot.common.AppPrefs
import com.elvera.mugshot.ui.activity.main.MainActivity
import com.elvera.mugshot.ui.dialog.PrivacyDialog
import com.qiyukf.unicorn.api.Unicorn
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class SplashActivity : ActionBarActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_splash
    }

    private var privacyDialog: PrivacyDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // onResume builds a new dialog while consent is unsaved, so dismissing here keeps dialogs
        // from stacking up.
        privacyDialog?.takeIf { it.isAdded || it.isVisible }?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        val privacy = AppPrefs.getString("Privacy")
        // Any non-empty stored value counts as consent. Here only onAgree writes it.
        if (privacy.isEmpty()) {
            showPrivacyDialog()
        } else {
            Unicorn.initSdk() // 七鱼客服
            // After 2 s, opens MainActivity and finishes, so Back does not return to the splash.
            Handler().postDelayed({
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            beforeFinish()
            finish()
            }, 2000)
        }
    }

    /**
     * 显示合规弹框
     */
    private fun showPrivacyDialog() {
        privacyDialog = PrivacyDialog.newInstance()
        privacyDialog?.takeIf { !it.isAdded }?.apply {
            setCallback(object : PrivacyDialog.PrivacyDialogCallback {
                override fun url() {
                    openWebPage(this@SplashActivity, UrlConfig.getAgreement())
                }

                override fun openPrivacyPolicy() {
                    openWebPage(this@SplashActivity, "http://www.privacy-docs.example/treaty/agree.html?name=智能证件照")
                }

                override fun onDisagree() {
                    // Nothing is saved on disagreement, so the dialog appears again on the next
                    // resume.
                    this@SplashActivity.runOnUiThread(DisagreeToast)
                }

                override fun onAgree() {
                    // Consent is saved before the SDKs start, so later launches skip the dialog.
                    AppPrefs.putString("Privacy", "YES")
                    AppPrefs.intPrefs.putInt("enternum", 2)
                    Unicorn.initSdk() // 七鱼客服初始化
                    // In this activity, analytics start only after the user agrees.
                    UMConfigure.init(this@SplashActivity, 1, null)
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);

                    // After 300 ms, this does the same hand-off as onResume.
                    Handler().postDelayed({
                        this@SplashActivity.startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                        this@SplashActivity.beforeFinish()
                        this@SplashActivity.finish()
                    }, 300)
                }
            })
            show(supportFragmentManager, "privacyDialog")
        }
    }
}
