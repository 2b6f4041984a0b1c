/*
 * Shows a dialog with three tappable views and passes each tap to a TabListener supplied by the
 * caller: the close icon calls cancel, the change text calls onChange, and the crop text calls
 * onCrop. The click handlers here never dismiss the dialog themselves.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.setOnThrottledClickListener

class MainTabDialog(activity: Context) : BaseDialog2(activity) {
    /**
     * Stays null until setListener is called, so any tap before then does nothing because each
     * handler uses a safe call.
     */
    private var listener: TabListener? = null

    interface TabListener {
        fun onChange()
        fun onCrop()
        fun cancel()
    }

    fun setListener(listener: TabListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_main_tab)
        findViewById<ImageView>(R.id.dialogclose).setOnThrottledClickListener { listener?.cancel() }
        findViewById<TextView>(R.id.txtChange).setOnThrottledClickListener { listener?.onChange() }
        findViewById<TextView>(R.id.txtCrop).setOnThrottledClickListener { listener?.onCrop() }
    }
}
