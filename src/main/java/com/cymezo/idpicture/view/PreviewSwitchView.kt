/*
 * Shows one selectable price option in a LinearLayout: the constructor inflates
 * preview_switch_layout, bindPrice writes the price and description, and select or deselect switch
 * the background and the colour of both texts together. The public checked field changes only in
 * select and deselect, so it reflects whichever of the two ran last. Child views are reached
 * through the cached findCachedViewById lookup.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.getColorCompat

class PreviewSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    var checked = false
    private val idViews = mutableMapOf<Int, View?>()

    init {
        View.inflate(context, R.layout.preview_switch_layout, this)
        setBackgroundResource(R.drawable.corner_white_blueline_selector)
    }

    /**
     * A null price shows the ¥ sign alone; otherwise the Int is widened to Long and passed to
     * FormatUtil.formatCentsToYuan.
     */
    fun bindPrice(price: Int?, string: String) {
        (findCachedViewById(R.id.price) as TextView).text =
            "¥${price?.let { FormatUtil.formatCentsToYuan(it.toLong()) } ?: ""}"
        (findCachedViewById(R.id.description) as TextView).text = string
    }

    fun clearCache() {
        idViews.clear()
    }

    fun findCachedViewById(id: Int): View? {
        val value = idViews[id]
        return if (value != null) {
            value
        } else {
            val v = findViewById<View>(id)
            if (v != null) {
                idViews[id] = v
            }
            v
        }
    }

    fun select() {
        checked = true
        setBackgroundResource(R.drawable.corner_white_blueline_selector)
        val color = context.getColorCompat(R.color.Primary)
        (findCachedViewById(R.id.price) as TextView).setTextColor(color)
        (findCachedViewById(R.id.description) as TextView).setTextColor(color)
    }

    fun deselect() {
        checked = false
        setBackgroundResource(R.drawable.corner_gray)
        val color = context.getColorCompat(R.color.Text_1)
        (findCachedViewById(R.id.price) as TextView).setTextColor(color)
        (findCachedViewById(R.id.description) as TextView).setTextColor(color)
    }
}
