/*
 * Shows share entries and runs the caller-assigned action for whichever entry is tapped. Callers
 * set the four nullable action fields, and any left null is skipped. Every click goes through a
 * throttled listener, and the WeChat entries record a click code before their action runs.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener

class ShareDialog2(activity: Context) : BaseDialog2(activity) {

    var wechatAction: (()->Unit)? = null
    var wechatcircleAction: (()->Unit)? = null
    var qqAction: (()->Unit)? = null
    var cancelAction: (()->Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)

        // Back presses and outside taps don't close the dialog, so cancelAction runs only from the
        // cancel text.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<LinearLayout>(R.id.linWechat).setOnThrottledClickListener{
            recordClick("052")
            // The action runs before dismiss, so it executes while the dialog is still showing.
            this.wechatAction?.let { action -> action() }
            dismiss()
        }
        findViewById<LinearLayout>(R.id.linCircle).setOnThrottledClickListener{
            recordClick("051")
            this.wechatcircleAction?.let { action -> action() }
            dismiss()
        }
        // The QQ entry leaves the dialog open
        findViewById<LinearLayout>(R.id.linQQ).setOnThrottledClickListener{
            this.qqAction?.let { action -> action() }
        }
        findViewById<TextView>(R.id.cancel).setOnThrottledClickListener{
            this.cancelAction?.let { action -> action() }
            dismiss()
        }
    }

    /**
     * This relies on the layout set in onCreate, so call it after the dialog has been created.
     */
    fun setQqVisible(visible: Boolean){
        if(visible)
            findViewById<LinearLayout>(R.id.linQQ).visibility = View.VISIBLE
        else
            findViewById<LinearLayout>(R.id.linQQ).visibility = View.GONE
    }

}
