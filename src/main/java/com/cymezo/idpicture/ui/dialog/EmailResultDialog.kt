/*
 * Tells the user the address the order's photos were emailed to. The button runs okAction when one
 * is set, and otherwise closes the dialog.
 */
package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.setOnThrottledClickListener

/**
 * Says where the order's photos were emailed; its button runs [okAction], which closes it.
 */
class EmailResultDialog(context: Context, private val email: String) : Dialog(context) {

    var okAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_email_result)
        findViewById<TextView>(R.id.email_result_message).text = context.getString(R.string.email_sent_to, email)
        // okAction returns Unit, so dismiss runs only when okAction is null; a set action must
        // close the dialog itself.
        findViewById<TextView>(R.id.email_result_ok).setOnThrottledClickListener { okAction?.invoke() ?: dismiss() }
    }
}
