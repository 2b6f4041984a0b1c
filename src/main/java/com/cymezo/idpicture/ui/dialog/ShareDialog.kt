package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.Action

/**
 * Shows the share text for one app (title names the app); the confirm button closes the dialog,
 * copies the text and runs the action that hands the text to that app.
 */
class ShareDialog(activity: Context, private val title: String, private val text: String) : BaseDialog(activity) {

    var qqAction: Action? = null

    fun setAction(action: Action) {
        qqAction = action
    }

    fun setDingTalkAction(action: Action) = setAction(action)

    fun setDingAction(action: Action) = setAction(action)

    fun setIntentAction(action: Action) = setAction(action)

    @JvmName("setQqActionNonNull")
    fun setQqAction(action: Action) = setAction(action)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_text)
        findViewById<TextView>(R.id.title).text = context.getString(R.string.dlg_share_text_title, title)
        findViewById<TextView>(R.id.content).text = text
        findViewById<TextView>(R.id.confirm).text = context.getString(R.string.dlg_share_text_confirm, title)
        findViewById<TextView>(R.id.confirm).setOnThrottledClickListener {
            dismiss()
            IntentUtil.copy(context, "copy", text)
            qqAction?.invoke()
        }
        findViewById<TextView>(R.id.cancel).setOnThrottledClickListener {
            dismiss()
        }
    }
}
