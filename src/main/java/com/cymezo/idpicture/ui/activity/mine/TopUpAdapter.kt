/*
 * Binds each top-up option into a card row showing its amount, its struck-through total and the
 * gap between the two, and gives the row at checkedPosition a different background.
 */
package com.cymezo.idpicture.ui.activity.mine

import android.content.Context
import android.graphics.Paint
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.TopUpEvent
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.getDrawableCompat

class TopUpAdapter(context: Context, list: List<TopUpEvent>) :
        ItemAdapter<TopUpEvent>(context, list) {

    override val layoutResId: Int
        get() = R.layout.card_item

    /**
     * Index of the highlighted row, first item by default; it is only read while binding, so a new
     * value shows only on rows bound afterwards.
     */
    var checkedPosition: Int = 0

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val item = items[position]
        val view = viewHolder.itemView
        view.findViewById<ConstraintLayout>(R.id.root).background =
                if (position == checkedPosition)
                    context.getDrawableCompat(R.drawable.corner_white_blue_line)
                else context.getDrawableCompat(R.drawable.recharge_item_not_selected)
        view.findViewById<TextView>(R.id.amount).text =
                FormatUtil.formatCentsToYuan(item.amount, false)
        view.findViewById<TextView>(R.id.total).text =
                context.getString(R.string.order_yuan, FormatUtil.formatCentsToYuan(item.total, false))
        // The strike-through flag is ORed onto the current paint flags so other flags stay set.
        view.findViewById<TextView>(R.id.total).paintFlags = view.findViewById<TextView>(R.id.total).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        // Shows total minus amount: a total of 1200 and an amount of 1000 pass 200 to the
        // formatter.
        view.findViewById<TextView>(R.id.saved).text = "赠送" + context.getString(R.string.order_yuan, FormatUtil.formatCentsToYuan(item.total - item.amount, false))
    }
}
