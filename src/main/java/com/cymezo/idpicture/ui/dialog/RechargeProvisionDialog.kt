/*
 * A full-screen dialog that shows the recharge agreement from a bundled asset in a WebView and
 * reports the user's choice. Each button dismisses the dialog, records a click event, and passes
 * true for agree or false for disagree to the result listener. Setup runs in init, so it happens
 * once at construction, while show() applies top gravity and an animation every time the dialog is
 * shown.
 */
package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.RelativeLayout
import butterknife.ButterKnife
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.OnBoolean
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class RechargeProvisionDialog(private val activity: BaseActivity) : Dialog(activity, R.style.full_screen_dialog) {
    private var resultListener: OnBoolean? = null

    init {
        // Content and listeners are set up only when a window exists; without one, the dialog has
        // no layout.
        if (window != null) {
            setContentView(R.layout.dialog_recharge_provision)
            ButterKnife.bind(this@RechargeProvisionDialog)

            setupWebView()
            setDialogWidth()

            findViewById<Button>(R.id.agree).setOnThrottledClickListener {
                dismiss()
                recordClick("023")
                resultListener?.invoke(true)
            }

            findViewById<Button>(R.id.disagree).setOnThrottledClickListener {
                dismiss()
                recordClick("024")
                resultListener?.invoke(false)
            }
        }
    }

    private fun setDialogWidth() {
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        window?.apply {
            // The width is set to the full screen width in pixels, read from the activity's
            // display metrics.
            attributes.width = dm.widthPixels
        }
    }

    private fun setupWebView(){
        findViewById<WebView>(R.id.webInfo).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        SensorsDataAutoTrackHelper.loadUrl(findViewById<WebView>(R.id.webInfo), "file:///android_asset/agreement.html")
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Touches below the content area are moved to x = 0 before dispatch
        if (ev.y > findViewById<RelativeLayout>(R.id.viewGroup).bottom) {
            ev.setLocation(0f, ev.y)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun show() {
        window?.apply {
            // These are applied before super.show() so the window first appears at the top with
            // this animation.
            setWindowAnimations(R.style.dialog_anim)
            attributes.gravity = Gravity.TOP
        }
        super.show()
    }

    fun setResultListener(listener: OnBoolean) {
        resultListener = listener
    }

    fun getActivity() = activity
}
