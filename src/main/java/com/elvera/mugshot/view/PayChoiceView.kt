/*
 * A payment option row that inflates its layout and shows an icon and name set through initView.
 * It swaps a separate check icon between the selected and unselected drawables.
 */
package com.elvera.mugshot.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elvera.mugshot.R
import com.elvera.mugshot.common.ColorUtils

class PayChoiceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.pay_choice_layout, this)
    }
    fun initView(iconId: Int, nameString: String) {
        findViewById<ImageView>(R.id.icon).setImageDrawable(ColorUtils.getDrawable(context, iconId))
        findViewById<TextView>(R.id.text).text = nameString
    }
    /**
     * Only the check icon changes on selection; the option icon and name stay as initView set
     * them.
     */
    fun uncheck() {
        findViewById<ImageView>(R.id.check).setImageDrawable(ColorUtils.getDrawable(context, R.drawable.icon_pay_unselected))
    }
    fun check() {
        findViewById<ImageView>(R.id.check).setImageDrawable(ColorUtils.getDrawable(context, R.drawable.icon_pay_selected))
    }
}
