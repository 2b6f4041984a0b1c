/*
 * Binds each TopUpEvent into a recharge_item card showing its title, its amount, its total struck
 * through, and the difference shown as a saving, all converted from cents by FormatUtil. The card
 * at checkedPosition gets the selected background and every other card the plain one. Because
 * checkedPosition starts at 0, the first card shows as selected until it is changed.
 */
package com.cymezo.idpicture.ui.activity.recharge

import android.content.Context
import android.graphics.Paint
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.TopUpEvent
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.getDrawableCompat

class TopUpAdapter(context: Context, list: List<TopUpEvent>) : ItemAdapter<TopUpEvent>(context, list) {
    override val layoutResId: Int
        get() = R.layout.recharge_item

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val event = items[position]
        viewHolder.itemView.apply {
            background = this@TopUpAdapter.context.getDrawableCompat(
                if (position == checkedPosition) R.drawable.recharge_item_selected
                else R.drawable.recharge_item_not_selected
            )
            findViewById<TextView>(R.id.title).text = event.title
            findViewById<TextView>(R.id.amount).text = FormatUtil.formatCentsToYuan(event.amount, false)
            findViewById<TextView>(R.id.total).text =
                this@TopUpAdapter.context.getString(R.string.order_yuan, FormatUtil.formatCentsToYuan(event.total, false))
            // The flag is OR-ed into the existing flags, so other paint flags stay set. Every row
            // sets it, so a recycled view never needs it cleared.
            findViewById<TextView>(R.id.total).paintFlags =
                findViewById<TextView>(R.id.total).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            // Cents, for example 3000 - 2500 = 500. If amount is above total the result is
            // negative and is shown as it is.
            val save = event.total - event.amount
            findViewById<TextView>(R.id.saved).text =
                "立省" + this@TopUpAdapter.context.getString(R.string.order_yuan, FormatUtil.formatCentsToYuan(save, false))
        }
    }

    /**
     * Setting this repaints nothing by itself. Cards pick up the new value only when they are
     * bound again.
     */
    internal var checkedPosition = 0
}
