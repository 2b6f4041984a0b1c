/*
 * Shows a title, a message and a button label chosen by the caller, and the button only closes the
 * dialog.
 */
package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.setOnThrottledClickListener

/**
 * Tells the user that an order's photos passed their storage time and were removed from the server.
 */
class ImageExpiredDialog(context: Context, private val message: String, private val title: String, private val okText: String) :
    Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_image_expired)
        findViewById<TextView>(R.id.expired_title).text = title
        findViewById<TextView>(R.id.expired_message).text = message
        // The caller's label replaces the layout's own text, and a throttled click ignores quick
        // repeated taps.
        findViewById<TextView>(R.id.expired_ok).apply {
            text = okText
            setOnThrottledClickListener { dismiss() }
        }
    }
}
