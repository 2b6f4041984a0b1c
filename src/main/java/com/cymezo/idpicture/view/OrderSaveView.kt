/*
 * Inflates a vertical, centred button made of an icon and a label. Two style methods tint both
 * children with the same colour and swap the background, one in the Primary colour and one in
 * gray. setIconAndName fills in the content independently of the style.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.getColorCompat
import kotlinx.android.synthetic.main.order_save_layout.view.*
import kotlin.jvm.JvmOverloads

class OrderSaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.order_save_layout, this)
        // Orientation and gravity are set in code, so the inflated children stack vertically and
        // centred whatever the caller's XML says.
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    fun setPrimaryStyle() {
        val color = context.getColorCompat(R.color.Primary)
        // setColorFilter tints the whole icon image, so the icon resource's own colours are
        // replaced.
        icon.setColorFilter(color)
        text.setTextColor(color)
        setBackgroundResource(R.drawable.corner_white_blue_line_2dp)
    }

    fun setIconAndName(iconId: Int, name: String) {
        icon.setImageResource(iconId)
        text.text = name
    }

    fun setGrayStyle() {
        val color = context.getColorCompat(R.color.Text_1)
        icon.setColorFilter(color)
        text.setTextColor(color)
        setBackgroundResource(R.drawable.corner_gray)
    }
}
