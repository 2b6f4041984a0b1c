/*
 * Inflates a row that shows a title and an info text. The info text can optionally have its line
 * limit lifted.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R
import kotlinx.android.synthetic.main.order_detail_item_layout.view.*
import kotlin.jvm.JvmOverloads

class OrderDetailItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.order_detail_item_layout, this)
    }

    fun setContent(titleString: String, infoString: String, multipleLines: Boolean = false) {
        if (multipleLines) {
            // Lifting the limit is one-way: a later call with false does not restore the layout's
            // maxLines.
            info.maxLines = Int.MAX_VALUE
        }
        title.text = titleString
        info.text = infoString
    }
}
