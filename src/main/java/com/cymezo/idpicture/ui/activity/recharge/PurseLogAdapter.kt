/*
 * Binds each Log entry into an item_purse_log row showing a label, its time converted from the UTC
 * format to a local minute format from AppPaths, and a signed amount in yuan, coloured by type.
 * Only the exact type "in" counts as a top-up, and any other value, unknown ones included, is
 * shown as a spend.
 */
package com.cymezo.idpicture.ui.activity.recharge

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Log
import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.FormatUtil

class PurseLogAdapter(context: Context, list: List<Log>) : ItemAdapter<Log>(context, list) {
    override val layoutResId: Int
        get() = R.layout.item_purse_log

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val log = items[position]
        viewHolder.itemView.apply {
            // This "in" test is repeated for the sign and the colour below, so the three must
            // change together.
            findViewById<TextView>(R.id.action).text = if (log.type == "in") "充值成功" else "电子照消费"
            findViewById<TextView>(R.id.datetime).text =
                FormatUtil.convertDateFormat(log.time, AppPaths.TIME_UTC, AppPaths.TIME_LOCAL_TO_MINUTE)
            val amount = FormatUtil.formatCentsToYuan(log.amount, true)
            val sign = if (log.type == "in") "+ " else "- "
            findViewById<TextView>(R.id.amount).text = sign + amount
            findViewById<TextView>(R.id.amount).setTextColor(
                when (log.type) {
                    "in" -> Color.parseColor("#233CFF")
                    else -> Color.parseColor("#FF6C47")
                })
        }
    }
}
