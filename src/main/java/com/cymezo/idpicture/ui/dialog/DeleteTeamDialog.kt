/*
 * Shows a three-choice dialog and forwards each tap to an optional Listener. onCreate sets the
 * layout and wires the album, camera and cancel views. Each tap records a click code, calls the
 * matching listener method (or nothing if none was set), then dismisses. The listener is read at
 * tap time, so setListener works before or after showing.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener

class DeleteTeamDialog(activity: Context) : BaseDialog2(activity) {

    private var listener: Listener? = null

    /**
     * Needs the layout set in onCreate, so call it only after the dialog has been created.
     */
    fun hideAlbum() {
        findViewById<TextView>(R.id.txt_album).setVisibility(View.GONE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_deleteteam)
        findViewById<TextView>(R.id.txt_album).setOnThrottledClickListener {
            recordClick("137")
            listener?.onAlbumSelected()
            dismiss()
        }
        findViewById<TextView>(R.id.txt_camera).setOnThrottledClickListener {
            recordClick("138")
            listener?.delete()
            dismiss()
        }
        findViewById<TextView>(R.id.txt_cancel).setOnThrottledClickListener {
            recordClick("139")
            listener?.cancel()
            dismiss()
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    interface Listener {
        fun onAlbumSelected()
        fun delete()
        fun cancel()
    }

}
