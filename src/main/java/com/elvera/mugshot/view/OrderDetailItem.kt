/*
 * A row view that inflates its layout into itself and shows a title with an info value, both
 * filled in by initView after construction.
 */
package com.elvera.mugshot.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvera.mugshot.R

class OrderDetailItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {
    init { inflate(context, R.layout.order_detail_item_layout, this) }
    fun initView(titleString: String, infoString: String, multipleLines: Boolean = false) {
        // The info line limit is only lifted when asked; otherwise the layout's own maxLines stays
        // in force.
        if(multipleLines) {
            findViewById<TextView>(R.id.info).maxLines = Integer.MAX_VALUE
        }
        findViewById<TextView>(R.id.title).text = titleString
        findViewById<TextView>(R.id.info).text = infoString
    }
}
