/*
 * Shows one payment option row: the constructor inflates pay_choice_layout into this view, bind
 * fills the icon, name and amount, and showSelected or showUnselected swap the check icon. Child
 * lookups go through findCachedViewById, which keeps found views in a per-instance map.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.getDrawableCompat

class PayChoiceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    private val idViews = mutableMapOf<Int, View?>()

    init {
        View.inflate(context, R.layout.pay_choice_layout, this)
    }

    fun bind(iconId: Int, nameString: String, moneyString: String?) {
        (findCachedViewById(R.id.icon) as ImageView).setImageDrawable(context.getDrawableCompat(iconId))
        (findCachedViewById(R.id.text) as TextView).text = nameString

        // A null or empty amount leaves the money text as it was, so a reused row keeps its
        // earlier value.
        if (!moneyString.isNullOrEmpty()) {
            (findCachedViewById(R.id.money) as TextView).text = moneyString
        }
    }

    fun clearCache() {
        idViews.clear()
    }

    /**
     * Only non-null results are cached, so an id missing from the layout is searched for again on
     * each call.
     */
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

    fun showSelected() {
        (findCachedViewById(R.id.check) as ImageView).setImageDrawable(context.getDrawableCompat(R.drawable.icon_pay_selected))
    }

    fun showUnselected() {
        (findCachedViewById(R.id.check) as ImageView).setImageDrawable(context.getDrawableCompat(R.drawable.icon_pay_unselected))
    }
}
