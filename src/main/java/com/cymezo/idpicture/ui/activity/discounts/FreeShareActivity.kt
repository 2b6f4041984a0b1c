/*
 * Page for getting an ID photo at no cost, with two actions: open the app market or contact online
 * service. onCreate logs a view of the page and sets its title, and each throttled tap logs a
 * detail event under the same page name before acting.
 */
package com.cymezo.idpicture.ui.activity.discounts

import android.os.Bundle
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEvent
import com.cymezo.idpicture.util.trackEventWithDetail
import kotlinx.android.synthetic.main.activity_free_share.*

/**
 * @describe 0元得证件照
 */
class FreeShareActivity : ActionBarActivity() {

    override fun initListeners() {
        super.initListeners()
        txtMarket.setOnThrottledClickListener {
            trackEventWithDetail("0元得证件照页", "去应用市场");
            IntentUtil.openMarket(this)
        }

        txtService.setOnThrottledClickListener {
            trackEventWithDetail("0元得证件照页", "联系在线客服");
            // openOnlineService is inherited rather than defined in this class.
            openOnlineService()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must match the page name passed to trackEventWithDetail in both click handlers so views
        // and taps share one key.
        trackEvent("0元得证件照页");
        setTitleText("0元得证件照")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_free_share
    }
}
