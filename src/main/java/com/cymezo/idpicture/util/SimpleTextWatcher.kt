package com.cymezo.idpicture.util

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher whose methods do nothing, for listeners that need only some of them.
 */
abstract class SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {}
}
