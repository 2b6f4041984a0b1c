/*
 * Shows each invite Code as a row styled by its status string. "using" rows get the status badge,
 * the highlighted background and accent colours. "used" rows and rows with any other status share
 * a greyed style, labelled used or expired. After styling, each row gets its deadline and amount
 * text. A throttled click copies the code, but only while the item is still "using".
 */
package com.cymezo.idpicture.ui.activity.share

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Code
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.TimeUtils
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.ToastView

/**
 * Rows are read from the inherited items list, which is built from codes.
 */
class InviteCodeAdapter(context: Context, val codes: ArrayList<Code>) : ItemAdapter<Code>(context, codes) {

    override val layoutResId: Int = R.layout.item_invite_code


    override
    /**
     * Each status branch sets the same five views, so a reused row cannot keep the previous item's
     * badge, background, label or colours.
     */
    fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val itemView = viewHolder.itemView
        val item = items[position]
        if (item.status == "using") {
            itemView.findViewById<TextView>(R.id.codestatus).visibility = View.VISIBLE
            itemView.findViewById<RelativeLayout>(R.id.recon).setBackgroundResource(R.drawable.icon_invite_code_yes)
            itemView.findViewById<TextView>(R.id.type).text = "复制码"
            itemView.findViewById<View>(R.id.line).setBackgroundColor(Color.parseColor("#233CFF"))
            itemView.findViewById<TextView>(R.id.txtcode).setTextColor(Color.parseColor("#233CFF"))

        } else if (item.status == "used") {
            itemView.findViewById<TextView>(R.id.codestatus).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(R.id.recon).setBackgroundResource(R.drawable.icon_invite_code_no)
            itemView.findViewById<TextView>(R.id.type).text = "已使用"
            itemView.findViewById<View>(R.id.line).setBackgroundColor(Color.parseColor("#5C626F"))
            itemView.findViewById<TextView>(R.id.txtcode).setTextColor(Color.parseColor("#5D636F"))
        } else {
            itemView.findViewById<TextView>(R.id.codestatus).visibility = View.GONE
            itemView.findViewById<RelativeLayout>(R.id.recon).setBackgroundResource(R.drawable.icon_invite_code_no)
            itemView.findViewById<TextView>(R.id.type).text = "已过期"
            itemView.findViewById<View>(R.id.line).setBackgroundColor(Color.parseColor("#5C626F"))
            itemView.findViewById<TextView>(R.id.txtcode).setTextColor(Color.parseColor("#5D636F"))
        }
        itemView.findViewById<TextView>(R.id.datetime).text =
                "截止日期:" + TimeUtils.instance().formatDate(item.endTime, 0)
        // The row text is the amount converted from cents to yuan, then the yuan-coupon suffix,
        // then the raw code.
        itemView.findViewById<TextView>(R.id.txtcode).text =
                FormatUtil.formatCentsToYuan(item.amount, false) + "元优惠码 " + item.code

        // Clicks re-check the captured item's status. Only "using" codes are copied, with a
        // "copied" toast; others get a long toast saying the code is used or expired.
        itemView.findViewById<RelativeLayout>(R.id.ReType).setOnThrottledClickListener {
            if (item.status == "using") {
                IntentUtil.copy(context, "copy", item.code)
                Toasts.showView("已复制", ToastView(context))
            } else {
                Toasts.showLong("该优惠码已使用或已过期")
            }
        }
    }
}
