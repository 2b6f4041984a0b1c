/*
 * Shows a text-entry dialog that builds a new StickerText from the typed string while keeping the
 * color, size and typeface of the text given to setDefaultText. Confirm hands that sticker to the
 * listener, and both confirm and cancel hide the soft keyboard and dismiss the dialog.
 * setDefaultText must be called before confirm is tapped when a listener is set.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.StickerText

class TextEditDialog(activity: Context) : BaseDialog2(activity) {

    private var callback: TextEditListener? = null

    private var defaultText: StickerText? = null

    private var inputMethodManager: InputMethodManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_textedit)

        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        findViewById<ImageView>(R.id.confirm).setOnThrottledClickListener {
            callback?.apply {
                val s = findViewById<EditText>(R.id.edit).text.toString()
                // Color and size are asserted non-null and taken only from the default text, so
                // the edit changes just the string; the typeface may stay null.
                val color = defaultText?.color!!
                val size = defaultText?.size!!
                val font = defaultText?.typeface
                onConfirm(StickerText(s, color, size, font))
            }
            // Runs even with no listener, so every confirm closes the keyboard before dismissing.
            inputMethodManager!!.hideSoftInputFromWindow(findViewById<EditText>(R.id.edit).windowToken, 0)
            dismiss()
        }

        findViewById<ImageView>(R.id.cancel).setOnThrottledClickListener {
            inputMethodManager!!.hideSoftInputFromWindow(findViewById<EditText>(R.id.edit).windowToken, 0)
            dismiss()
        }


    }

    fun setListener(listener: TextEditListener) {
        callback = listener
    }

    fun setDefaultText(text: StickerText) {
        defaultText = text
    }

    interface TextEditListener {

        fun onConfirm(text: StickerText)

    }
}
