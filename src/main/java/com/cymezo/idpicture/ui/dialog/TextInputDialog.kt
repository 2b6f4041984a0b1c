/*
 * Collects a short line of text from a bottom input dialog and hands it to an InputListener.
 * Cancel notifies the listener and closes. Confirm checks the text first. If the text passes, it
 * calls confirm and closes; if not, it shows a toast and the dialog stays open.
 */
package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener

class TextInputDialog(activity: Context) : BaseDialog2(activity) {
    private var listener:InputListener?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_input_bottom)

        findViewById<ImageView>(R.id.txt_cancel).setOnThrottledClickListener{
            listener?.cancel()
            dismiss()
        }
        findViewById<ImageView>(R.id.txt_confirm).setOnThrottledClickListener{
            val text = findViewById<EditText>(R.id.txt_edit).text.toString()
            // Rejects blank or whitespace-only input. The checks use the trimmed text, but the
            // listener receives the text untrimmed.
            if (text.trim().isEmpty()){
                Toasts.showLong("请输入您要添加的内容")
                return@setOnThrottledClickListener
            }
            else if (text.trim().length>16){
                Toasts.showLong("添加的内容，限16个字")
                return@setOnThrottledClickListener
            }
            listener?.confirm(text)
            dismiss()
        }


    }
    /**
     * Needs the layout that onCreate sets, so call this only after show().
     */
    fun setText(text:String,color: Int, fontSize: Int){
        findViewById<EditText>(R.id.txt_edit).setText(text)
    }

    fun setListener(listener: InputListener) {
        this.listener = listener
    }

    interface InputListener{
        fun confirm(text:String)
        fun cancel()
    }
}
