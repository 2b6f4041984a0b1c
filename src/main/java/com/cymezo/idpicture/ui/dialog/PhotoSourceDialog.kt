/*
 * Shows a dialog with album, camera and cancel options. Each tap passes its own code to
 * recordClick, forwards the choice to the registered listener, and then dismisses the dialog. If
 * setListener has not been called before a tap, the tap only records and closes.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener

class PhotoSourceDialog(activity: Context) : BaseDialog2(activity) {
    private var listener: Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_camera)
        // The listener is invoked before dismiss, so the caller gets the choice while the dialog
        // is still showing.
        findViewById<TextView>(R.id.txt_album).setOnThrottledClickListener {
            recordClick("137")
            listener?.onAlbumSelected()
            dismiss()
        }
        findViewById<TextView>(R.id.txt_camera).setOnThrottledClickListener {
            recordClick("138")
            listener?.onCameraSelected()
            dismiss()
        }
        findViewById<TextView>(R.id.txt_cancel).setOnThrottledClickListener {
            recordClick("139")
            listener?.cancel()
            dismiss()
        }
    }


    /**
     * This replaces any earlier listener, so only the most recent one receives the choices.
     */
    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        fun onAlbumSelected()
        fun onCameraSelected()
        fun cancel()
    }

}
