/*
 * Shows a promo code with its amount in cents, shown as yuan. The copy button puts the code on the
 * clipboard, shows a confirmation toast and closes the dialog; the close button only closes it.
 */
package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener

/**
 * Shows a promo code just received, worth [amount] cents, with a button that copies it.
 */
class ShareCodeDialog(context: Context, private val code: String, private val amount: Long) :
    Dialog(context, R.style.trans_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_code)
        // The amount is passed in cents and converted by FormatUtil before it is placed in the
        // string resource.
        findViewById<TextView>(R.id.amount).text =
            context.getString(R.string.share_code_amount, FormatUtil.formatCentsToYuan(amount, false))
        findViewById<TextView>(R.id.code).text = code
        // The code is copied before the toast and dismissal, so it is on the clipboard when the
        // confirmation appears.
        findViewById<TextView>(R.id.copy).setOnThrottledClickListener {
            IntentUtil.copy(context, "copy", code)
            Toasts.showShort(context.getString(R.string.share_code_copied))
            dismiss()
        }
        // Closing this way leaves the clipboard unchanged.
        findViewById<TextView>(R.id.close).setOnThrottledClickListener { dismiss() }
    }
}
