/*
 * Close action for a home popup. It tracks the close under the popup's title and dismisses the
 * current dialog if any. It then either tracks a share-page close or stores the popup key in
 * shared preferences.
 */
package com.cymezo.idpicture.ui.activity.main

import com.cymezo.idpicture.bean.photo.HomeActivity
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.trackEventWithDetail
import kotlin.text.startsWith

class PopupDismissAction : () -> Unit {

    private lateinit var homeActivity: HomeActivity

    private lateinit var activity: MainActivity

    constructor(homeActivity: HomeActivity, activity: MainActivity) {
        this.homeActivity = homeActivity
        this.activity = activity
    }

    override fun invoke() {
        trackEventWithDetail(homeActivity.title + "弹窗", "关闭")
        activity.currentPopupDialog()?.dismiss()
        if (homeActivity.pageUrl.startsWith("pages://share")) {
            trackEventWithDetail("首页1元优惠弹窗", "关闭")
        } else {
            // A null popupKey falls back to "openschool" as both the key and the value.
            SharedPreferenceHelper.putString(homeActivity.popupKey ?: "openschool", homeActivity.popupKey ?: "openschool")
        }
    }
}
