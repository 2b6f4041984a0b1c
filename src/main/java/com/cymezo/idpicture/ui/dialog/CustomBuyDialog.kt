/*
 * A dialog that asks for a whole-number amount and caps typed input at 9999 while it is being
 * edited. The positive button passes the parsed value to the number listener, and the negative
 * button only dismisses the dialog. If no listener is set, the value is dropped.
 */
package com.cymezo.idpicture.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.IntAction
import kotlinx.android.synthetic.main.dialog_custom_buy.*

class CustomBuyDialog(private val activity: Context) : Dialog(activity, R.style.normal_dialog) {
    private var numberListener: IntAction? = null
    override fun onCreate(savedInstanceState: Bundle?) {

        setContentView(R.layout.dialog_custom_buy)
        findViewById<TextView>(R.id.negative).setOnThrottledClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.positive).setOnThrottledClickListener {
            // Empty input is rejected with a toast before parsing, so the parse below only sees
            // non-empty text.
            if (editNumber.text.toString().isEmpty()){
                Toasts.showLong("请输入金额")
                return@setOnThrottledClickListener
            }
            try {

                // parseInt throws NumberFormatException on text it cannot read, and the catch
                // turns that into a toast; the dialog stays open either way.
                numberListener?.invoke(Integer.parseInt(editNumber.text.toString()))
            }catch (e:Exception){
                Toasts.showLong("金额输入有误")
            }
        }

        editNumber.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()){
                    try {
                        // Values above 9999 are clamped: typing 12345 resets the text to 9999 with
                        // the cursor at its end. setText fires this watcher again, but 9999 passes
                        // the check, so the recursion stops.
                        if (Integer.parseInt(s.toString()) > 9999){
                            editNumber.setText("9999")
                            editNumber.setSelection(editNumber.text.toString().length)
                        }
                    }catch (e:Exception){
                        // Text too large for an Int, such as 99999999999, fails to parse and
                        // resets the field to 1.
                        editNumber.setText("1")
                        editNumber.setSelection(editNumber.text.toString().length)
                        Toasts.showLong("金额输入有误")
                    }

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    fun getNumberListener() = numberListener

    fun setNumberListener(listener: IntAction?) {
        this.numberListener = listener
    }

    fun getActivity() = activity


}
