/*
 * Wraps one EditText, inflated from the view_clearedite layout, and lets callers set its starting
 * text, hint and input type. Each method looks the field up by id on every call, so the layout
 * must hold an EditText with id edit.
 */
package com.elvera.mugshot.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R

class ClearEditeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.view_clearedite, this)
        findViewById<EditText>(R.id.edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    fun initView(titleString: String?, hint: String?) {
        // A null text or hint becomes an empty string, so any earlier value is always replaced
        // rather than kept.
        findViewById<EditText>(R.id.edit).setText(titleString ?: "")
        findViewById<EditText>(R.id.edit).hint = hint ?: ""
    }

    fun inputType(n: Int) {
        findViewById<EditText>(R.id.edit).inputType = n
    }
}
