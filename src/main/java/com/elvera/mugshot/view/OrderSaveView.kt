/*
 * A selectable option tile. It inflates an icon-over-text layout, centred in a vertical column,
 * and initView sets the icon and label. check and uncheck switch the tint and border between the
 * selected and unselected looks.
 */
package com.elvera.mugshot.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elvera.mugshot.R
import com.elvera.mugshot.common.ColorUtils

class OrderSaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.order_save_layout, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }
    fun initView(iconId: Int, name: String) {
        findViewById<ImageView>(R.id.icon).setImageResource(iconId)
        findViewById<TextView>(R.id.text).text = name
    }
    /**
     * Tints both the icon and the label with the plain text colour and restores the gray rounded
     * background, undoing check.
     */
    fun uncheck() {
        val color = ColorUtils.getColor(context, R.color.Text_1)
        findViewById<ImageView>(R.id.icon).setColorFilter(color)
        findViewById<TextView>(R.id.text).setTextColor(color)
        setBackgroundResource(R.drawable.corner_gray);
    }
    fun check() {
        val color = ColorUtils.getColor(context, R.color.Primary)
        findViewById<ImageView>(R.id.icon).setColorFilter(color)
        findViewById<TextView>(R.id.text).setTextColor(color)
        setBackgroundResource(R.drawable.corner_white_blue_line_2dp);
    }
}
