/*
 * Shows a prompt that offers a reduction, with the price given in cents and formatted as yuan by
 * FormatUtil. Each button runs its optional callback and then dismisses the dialog. Callers assign
 * submitAction and cancelAction beforehand; an unset callback just closes the dialog.
 */
package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.setOnThrottledClickListener

class RewardDialog(
    activity: Context,
    val price: Int
) : Dialog(activity, R.style.normal_dialog) {
    var submitAction: (() -> Unit)? = null
    var cancelAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_native_express)
        // Back presses and outside taps cannot close the dialog, so only the two buttons end it
        // and one of the callbacks always gets its chance to run.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        this.findViewById<TextView>(R.id.message).text = "恭喜你获得立减${FormatUtil.formatCentsToYuan(price.toLong(), false)}元的机会"
        findViewById<TextView>(R.id.cancel).setOnThrottledClickListener {
            cancelAction?.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.submit).setOnThrottledClickListener {
            submitAction?.invoke()
            dismiss()
        }
    }
}
