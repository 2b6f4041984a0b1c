package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener

/**
 * Shows a discount code won by sharing and its value in cents; the button copies the code.
 */
class ShareCodeDialog(activity: Context, private val code: String, private val discount: Long) : BaseDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_code)
        findViewById<TextView>(R.id.code).text = code
        findViewById<TextView>(R.id.discount).text = String.format("%.2f元", discount / 100.0)
        findViewById<TextView>(R.id.copy).setOnThrottledClickListener {
            IntentUtil.copy(context, "copy", code)
            Toasts.showShort("已复制")
            dismiss()
        }
        findViewById<TextView>(R.id.cancel).setOnThrottledClickListener { dismiss() }
    }
}
