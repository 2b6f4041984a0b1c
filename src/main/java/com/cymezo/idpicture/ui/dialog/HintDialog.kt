/*
 * Shows a full-screen hint dialog with a title, a message and two buttons, cancel and delete; each
 * button runs an optional caller-supplied action and then closes the dialog. The setters reach
 * views that only exist after setContentView in onCreate, so callers should use them once the
 * dialog has been created, for example after show().
 */
package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.Action
import kotlinx.android.synthetic.main.dialog_hint.*

class HintDialog(private val activity: Context): Dialog(activity, R.style.full_screen_dialog) {

    // Either action may stay null, and a click on its button then only closes the dialog.
    var cancelAction : Action? = null

    var deleteAction : Action? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_hint)
        // The action runs before onBackPressed, so it executes while the dialog is still showing;
        // with the default cancelable setting, onBackPressed then cancels the dialog.
        cancel.setOnThrottledClickListener { cancelAction?.invoke();onBackPressed() }
        delete.setOnThrottledClickListener { deleteAction?.invoke();onBackPressed() }
    }

    fun setCancelVisible(show: Boolean){
        if (show) cancel.visibility = View.VISIBLE
        else cancel.visibility = View.GONE
    }

    fun setDeleteVisible(show: Boolean){
        if (show) delete.visibility = View.VISIBLE
        else delete.visibility = View.GONE
    }

    fun setTitle(msg: String){
        // An empty string hides the title instead of leaving a blank line. setMessage follows the
        // same rule, and setMessageVisible can change the message's visibility again afterwards.
        if (msg.isEmpty()) title.visibility = View.GONE
        else {
            title.visibility = View.VISIBLE
            title.text = msg
        }
    }

    fun setMessageVisible(show: Boolean){
        if (show) message.visibility = View.VISIBLE
        else message.visibility = View.GONE
    }

    fun setMessage(msg: String){
        if (msg.isEmpty()) message.visibility = View.GONE
        else {
            message.visibility = View.VISIBLE
            message.text = msg
        }
    }

    fun setCancelTextColor(color: Int){
        cancel.setTextColor(color)
    }

    fun setDeleteTextColor(color: Int){
        delete.setTextColor(color)
    }

    fun setCancelTextTint(color: Int){
        cancel.setTextColor(color)
    }

    fun setDeleteText(msg: String){
        delete.text = msg
    }

    fun setCancelText(msg: String){
        cancel.text = msg
    }


}
