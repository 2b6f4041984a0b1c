/*
 * Offers four share rows plus a cancel button. A tap on a share row first dismisses the dialog and
 * then runs that row's Action, if the caller has set one; a null Action simply closes the dialog.
 * Callers can hide the QQ and ding rows.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.Action

class TeamShareDialog(activity: Context) : BaseDialog(activity)  {
    /**
     * Each Action is optional and may be assigned at any time before its row is tapped, since it
     * is read only when the click happens.
     */
    var wechatAction: Action? = null
    var circleAction: Action? = null
    var qqAction: Action? = null
    var dingAction: Action? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_team)
        findViewById<LinearLayout>(R.id.linWechat).setOnThrottledClickListener {
            // Dismissing first means the callback runs after the dialog has started closing.
            dismiss()
            wechatAction?.invoke()
        }
        findViewById<LinearLayout>(R.id.linCircle).setOnThrottledClickListener {
            dismiss()
            circleAction?.invoke()
        }
        findViewById<LinearLayout>(R.id.linQQ).setOnThrottledClickListener {
            dismiss()
            qqAction?.invoke()
        }
        findViewById<LinearLayout>(R.id.linDing).setOnThrottledClickListener {
            dismiss()
            dingAction?.invoke()
        }
        findViewById<TextView>(R.id.cancel).setOnThrottledClickListener {
            dismiss()
        }
    }

    /**
     * Call this only after onCreate, because the row is looked up in the layout that onCreate
     * inflates. GONE also removes the row's space, unlike INVISIBLE.
     */
    fun setQqVisible(visible: Boolean) {
        if (visible) {
            findViewById<LinearLayout>(R.id.linQQ).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.linQQ).visibility = View.GONE
        }
    }

    fun setDingVisible(visible: Boolean) {
        if (visible) {
            findViewById<LinearLayout>(R.id.linDing).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.linDing).visibility = View.GONE
        }
    }
}
