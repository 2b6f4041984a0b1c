/*
 * A centered popup that lets the user pick a reason for a dissatisfying order and send it as
 * feedback. Four tabs each set the private type and restyle themselves after resetTabs clears
 * every highlight; the fourth clears type and reveals the edit field for a typed reason. The
 * submit handler turns type, or the typed text, into an OrderFeedbackResult that submitFeedback
 * posts through the network service. Success closes the dialog and passes the result value to
 * action, while failure shows a toast and leaves the dialog open for another try.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.OrderFeedback
import com.cymezo.idpicture.bean.OrderFeedbackResult
import com.cymezo.idpicture.bean.order.OrderResult
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail
import com.lxj.xpopup.core.CenterPopupView
import io.reactivex.disposables.CompositeDisposable

/**
 * The request is built inside a safe call on disposables, so while it is null a submit tap sends
 * nothing.
 */
class FeedbackDialog(
    val activity: Context,
    var disposables: CompositeDisposable? = null,
    val orderid: Int
) : CenterPopupView(activity) {
    /**
     * Receives the value of the OrderResult after a successful submit, once dismiss has been
     * called.
     */
    var action: ((Int) -> Unit)? = null

    /**
     * Invoked only by the close button, not after a successful submit.
     */
    var disaction: (() -> Unit)? = null

    // Selected feedback reason; empty means the user enters the reason in the edit field
    private var type = "效果不满意"

    /**
     * Puts all four tabs back to the unselected colour and background, so each tab handler only
     * needs to highlight its own tab afterwards.
     */
    private fun resetTabs() {
        findViewById<TextView>(R.id.t1).setTextColor(Color.parseColor("#FF303133"))
        findViewById<TextView>(R.id.t2).setTextColor(Color.parseColor("#FF303133"))
        findViewById<TextView>(R.id.t3).setTextColor(Color.parseColor("#FF303133"))
        findViewById<TextView>(R.id.t4).setTextColor(Color.parseColor("#FF303133"))

        findViewById<TextView>(R.id.t1).setBackgroundResource(R.drawable.bg_f5f7fa_4)
        findViewById<TextView>(R.id.t2).setBackgroundResource(R.drawable.bg_f5f7fa_4)
        findViewById<TextView>(R.id.t3).setBackgroundResource(R.drawable.bg_f5f7fa_4)
        findViewById<TextView>(R.id.t4).setBackgroundResource(R.drawable.bg_f5f7fa_4)
    }

    /**
     * Dismisses first, so the caller's callback runs with the popup already closing.
     */
    private fun onOrderResult(result: OrderResult) {
        dismiss()
        action?.invoke(result.value())
    }

    private fun submitFeedback(orderid: Int, result: OrderFeedbackResult) {
        // Errors from the request or from either mapper reach onSubmitError instead of
        // onOrderResult.
        disposables?.add(
            App.instance.appComponent
                .networkService
                .orderFeedBack(orderid, result)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe(this::onOrderResult, this::onSubmitError))
    }

    override fun onCreate() {
        super.onCreate()
        // Starting on the first reason keeps type in step with the tab highlighted and the edit
        // field hidden just below.
        type = "效果不满意"
        resetTabs()
        findViewById<TextView>(R.id.t1).setTextColor(Color.parseColor("#233CFF"))
        findViewById<TextView>(R.id.t1)
            .setBackgroundResource(R.drawable.corner_gray_blue_line)
        val edit = findViewById<EditText>(R.id.edit)
        edit.visibility = View.GONE
        val close = findViewById<ImageView>(R.id.close)
        close.setOnThrottledClickListener {
            trackEventWithDetail("反馈弹窗", "关闭")
            disaction?.invoke()
            dismiss()
        }
        val submit = findViewById<TextView>(R.id.submit)
        submit.setOnThrottledClickListener {
            // A selected tab's text is sent as is; only the empty type set by the fourth tab falls
            // through to the edit field.
            var reason = type
            if (type.isEmpty()) {
                val edit1 = findViewById<EditText>(R.id.edit).text.toString()
                // An empty field blocks the submit with a hint toast and sends nothing.
                if (edit1.isEmpty()) {
                    Toasts.showLong("简要的描述您要反馈的问题和意见")
                    return@setOnThrottledClickListener
                } else {
                    trackEventWithDetail("反馈弹窗", "其他")
                    // type stays empty, so each submit tap reads the current text from the field.
                    reason = edit1
                }
            } else {
                trackEventWithDetail("反馈弹窗", type)
            }
            // The same reason string fills both the one-item list and the second field of
            // OrderFeedback.
            submitFeedback(orderid, OrderFeedbackResult(OrderFeedback(listOf(reason), reason)))
        }
        findViewById<TextView>(R.id.t1).setOnThrottledClickListener {
            type = "效果不满意"
            resetTabs()
            findViewById<TextView>(R.id.t1).setTextColor(Color.parseColor("#233CFF"))
            findViewById<TextView>(R.id.t1)
                .setBackgroundResource(R.drawable.corner_gray_blue_line)
            val edit1 = findViewById<EditText>(R.id.edit)
            edit1.visibility = View.GONE
        }
        findViewById<TextView>(R.id.t2).setOnThrottledClickListener {
            type = "价格犹豫"
            resetTabs()
            findViewById<TextView>(R.id.t2).setTextColor(Color.parseColor("#233CFF"))
            findViewById<TextView>(R.id.t2)
                .setBackgroundResource(R.drawable.corner_gray_blue_line)
            val edit1 = findViewById<EditText>(R.id.edit)
            edit1.visibility = View.GONE
        }
        findViewById<TextView>(R.id.t3).setOnThrottledClickListener {
            type = "下错规格"
            resetTabs()
            findViewById<TextView>(R.id.t3).setTextColor(Color.parseColor("#233CFF"))
            findViewById<TextView>(R.id.t3)
                .setBackgroundResource(R.drawable.corner_gray_blue_line)
            val edit1 = findViewById<EditText>(R.id.edit)
            edit1.visibility = View.GONE
        }
        findViewById<TextView>(R.id.t4).setOnThrottledClickListener {
            // The empty string is the marker that tells the submit handler to use the typed text.
            type = ""
            resetTabs()
            findViewById<TextView>(R.id.t4).setTextColor(Color.parseColor("#233CFF"))
            findViewById<TextView>(R.id.t4)
                .setBackgroundResource(R.drawable.corner_gray_blue_line)
            val edit1 = findViewById<EditText>(R.id.edit)
            edit1.visibility = View.VISIBLE
        }
    }

    /**
     * The throwable itself is not inspected; every failure gets the same retry toast.
     */
    private fun onSubmitError(e1: Throwable) {
        Toasts.showLong("反馈失败，请重试")
    }

    /**
     * This layout must hold the t1 to t4 tabs, edit, close and submit views, since onCreate looks
     * each one up by id and uses it directly.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_quick_feedback
    }
}
