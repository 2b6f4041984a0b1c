/*
 * Shows a price and a description as a selectable card, built by inflating a layout into this
 * LinearLayout. check and uncheck set the checked flag and swap the background and text colour
 * together, so the flag and the look change as one. After init the card has the same background
 * that check applies, but checked is still false and the text keeps the colours set in the layout.
 */
package com.elvera.mugshot.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.elvera.mugshot.R
import com.elvera.mugshot.common.ColorUtils
import com.elvera.mugshot.common.PriceFormatter

class PreviewSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Only check and uncheck set this flag, and neither reads it.
     */
    var checked: Boolean = false

    init {
        View.inflate(context, R.layout.preview_switch_layout, this)
        this.setBackgroundResource(R.drawable.corner_white_blueline_selector)
    }

    fun initView(price: Int?, string: String) {
        // A null price shows the currency sign alone. Otherwise the sign comes before the
        // PriceFormatter output, so 500 shows the sign followed by whatever format(500) returns.
        val priceString = if (price == null) "¥" else "¥" + PriceFormatter.format(price)
        (findViewById<View>(R.id.price) as TextView).text = priceString
        (findViewById<View>(R.id.description) as TextView).text = string
    }

    /**
     * Gray background and Text_1 colour on both labels mark the card as not selected.
     */
    fun uncheck() {
        checked = false
        this.setBackgroundResource(R.drawable.corner_gray)
        val textColor = ColorUtils.getColor(context, R.color.Text_1)
        (findViewById<View>(R.id.price) as TextView).setTextColor(textColor)
        (findViewById<View>(R.id.description) as TextView).setTextColor(textColor)
    }

    fun check() {
        checked = true
        this.setBackgroundResource(R.drawable.corner_white_blueline_selector)
        val textColor = ColorUtils.getColor(context, R.color.Primary)
        (findViewById<View>(R.id.price) as TextView).setTextColor(textColor)
        (findViewById<View>(R.id.description) as TextView).setTextColor(textColor)
    }
}
