package com.cymezo.idpicture.util

import com.cymezo.idpicture.AppConfig
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Configs
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog

object UpdateCheck {

    /**
     * Shared mutable holder; null until something assigns it.
     */
    var configs: Configs? = null

    /**
     * Offers a release newer than the app through the app's market page; else, with [needToast],
     * says that the app is up to date.
     */
    fun check(context: BaseActivity, needToast: Boolean = false) {
        val latest = configs?.latestRelease
        if (latest != null && latest.versionCode > AppConfig.VERSION_CODE) {
            TwoButtonAlertDialog.Builder(context)
                .setTitle(context.getString(R.string.update_found, latest.versionName))
                .setPositiveButton(context.getString(R.string.update_now)) { IntentUtil.openMarket(context) }
                .create().show()
        } else if (needToast) {
            Toasts.showShort(context.getString(R.string.update_latest))
        }
    }

}
