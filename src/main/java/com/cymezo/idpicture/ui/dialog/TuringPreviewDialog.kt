package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.Action

class TuringPreviewDialog(activity: Context) : BaseDialog2(activity) {

    /**
     * Each callback may be null, in which case its button only closes the dialog.
     */
    var saveAction: Action? = null
    var cancelAction: Action? = null
    var printAction: Action? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_turing_preview)

        // Each button dismisses the dialog before invoking its callback, so the dialog is already
        // closing when the callback runs.
        findViewById<LinearLayout>(R.id.linSave).setOnThrottledClickListener {
            dismiss()
            saveAction?.invoke()
        }
        findViewById<RelativeLayout>(R.id.linPrint).setOnThrottledClickListener {
            dismiss()
            printAction?.invoke()
        }

        findViewById<TextView>(R.id.cancel).setOnThrottledClickListener {
            dismiss()
            cancelAction?.invoke()
        }

    }

    /**
     * Looks the view up in the layout set in onCreate, so call this only after show() or create();
     * GONE also frees the view's space.
     */
    fun setHintVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.activityHint).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Only hides the print button; its listener and printAction stay set.
     */
    fun setPrintVisible(visible: Boolean) {
        findViewById<RelativeLayout>(R.id.linPrint).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
