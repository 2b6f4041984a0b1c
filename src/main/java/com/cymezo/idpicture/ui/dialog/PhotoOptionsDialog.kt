/*
 * Shows a list of photo actions (download, delete, edit and cancel) and passes the chosen one to
 * an OptionListener. Each tap records a click event, calls the listener if one has been set, and
 * then dismisses the dialog. The listener can be set at any point before the user taps.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener

class PhotoOptionsDialog(activity: Context) : BaseDialog2(activity) {
    interface OptionListener{
        fun delete()
        fun download()
        fun edit()
        fun cancel()
    }
    /**
     * Stays null until setListener is called, so a tap before then only closes the dialog.
     */
    private var listener:OptionListener?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_draft_order)
        findViewById<TextView>(R.id.txt_download).setOnThrottledClickListener{
            recordClick("137")
            listener?.download()
            dismiss()
        }
        findViewById<TextView>(R.id.txt_delete).setOnThrottledClickListener{
            recordClick("138")
            listener?.delete()
            dismiss()
        }
        findViewById<TextView>(R.id.txt_edit).setOnThrottledClickListener{
            recordClick("139")
            listener?.edit()
            dismiss()
        }

        findViewById<TextView>(R.id.txt_cancel).setOnThrottledClickListener{
            recordClick("139")
            listener?.cancel()
            dismiss()
        }
    }
    /**
     * Looks up a view in the layout that onCreate sets, so call this only after the dialog has
     * been shown.
     */
    fun setSpecName(specname: String?) {
        findViewById<TextView>(R.id.txt_specname).text = specname
    }
    fun setListener(listener: OptionListener) {
        this.listener = listener
    }


}
