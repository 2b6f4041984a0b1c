package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.R

/**
 * A small centred dialog with a picture and a line of text below it.
 */
class ImageDialog(context: Context) : Dialog(context, R.style.normal_dialog) {

    init {
        setContentView(R.layout.dialog_image)
    }

    fun showImage(resId: Int, text: String) {
        findViewById<ImageView>(R.id.image).setImageResource(resId)
        findViewById<TextView>(R.id.text).text = text
        show()
    }
}
