package com.cymezo.idpicture.ui.activity.discounts

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Code
import com.cymezo.idpicture.bean.CodeList
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.TimeUtils
import com.cymezo.idpicture.util.setOnThrottledClickListener

/**
 * Lists discount codes. With check set, rows show a selection mark, and codes found in putcode
 * start out checked.
 */
class DiscountAdapter(context: Context, mans :MutableList<Code>, val check :Boolean = false, val putcode :CodeList? = null) : ItemAdapter<Code>(context, mans) {

    override val layoutResId: Int = R.layout.item_discoun

    override fun bindItemView(viewHolder: ItemAdapter.ItemViewHolder, position: Int) {
        val code = items[position]
        val itemView = viewHolder.itemView
        val _textview = itemView.findViewById<View>(R.id.value) as TextView
        _textview.text = FormatUtil.formatCentsToYuan(code.cents,false)
        val time = itemView.findViewById<View>(R.id.times) as TextView
        time.text = "有效期至：${TimeUtils.instance().formatDate(code.expireDate, 0, "yyyy-MM-dd")}"



        // Only "using" codes are shown in full colour and can be toggled; every other status is
        // greyed out.
        if(code.status == "using"){
            itemView.findViewById<TextView>(R.id.value).setTextColor(Color.parseColor("#fffc6917"))
            itemView.findViewById<TextView>(R.id.times).setTextColor(Color.parseColor("#66303133"))
            itemView.findViewById<TextView>(R.id.hint).setTextColor(Color.parseColor("#66303133"))
            itemView.findViewById<TextView>(R.id.t1).setTextColor(Color.parseColor("#fffc6917"))
            itemView.findViewById<TextView>(R.id.t2).setTextColor(Color.parseColor("#ff303133"))
            itemView.findViewById<TextView>(R.id.t2).text = "优惠券"
        }else{
            itemView.findViewById<TextView>(R.id.value).setTextColor(Color.parseColor("#D6D6D6"))
            itemView.findViewById<TextView>(R.id.times).setTextColor(Color.parseColor("#33303133"))
            itemView.findViewById<TextView>(R.id.hint).setTextColor(Color.parseColor("#33303133"))
            itemView.findViewById<TextView>(R.id.t1).setTextColor(Color.parseColor("#33303133"))
            itemView.findViewById<TextView>(R.id.t2).setTextColor(Color.parseColor("#33303133"))
            // Any status other than "using" or "used" is labelled as expired.
            if(code.status == "used")
                itemView.findViewById<TextView>(R.id.t2).text = "优惠券(已使用)"
            else
                itemView.findViewById<TextView>(R.id.t2).text = "优惠券(已过期)"
        }

        if(check){
            itemView.findViewById<ImageView>(R.id.promocheck).visibility = View.VISIBLE
            // Preselection only ever sets checked and never clears it; a null or empty putcode
            // leaves the items unchanged.
            if(putcode != null && !putcode.isEmpty()){
                if(putcode.contains(code))
                    code.checked = true
            }

            // The checked flag lives on the Code item, so a recycled row redraws the right icon.
            if(code.checked){
                itemView.findViewById<ImageView>(R.id.promocheck).setImageResource(R.drawable.icon_pay_selected)
            }else{
                itemView.findViewById<ImageView>(R.id.promocheck).setImageResource(R.drawable.icon_pay_custom_unselected)
            }

            // The callback receives the whole list, not the clicked code, so listeners pick out
            // the checked entries themselves.
            itemView.setOnThrottledClickListener {
                if(code.status == "using") {
                    code.checked = !code.checked
                    if (code.checked) {
                        itemView.findViewById<ImageView>(R.id.promocheck)
                            .setImageResource(R.drawable.icon_pay_selected)
                    } else {
                        itemView.findViewById<ImageView>(R.id.promocheck)
                            .setImageResource(R.drawable.icon_pay_custom_unselected)
                    }
                    LogUtil.d(App.instance.appComponent.gson.toJson(items).toString())
                    onItemClick?.invoke(items)
                }
            }

        }else{
            // Without check, the mark takes no space in the row.
            itemView.findViewById<ImageView>(R.id.promocheck).visibility = View.GONE
        }
    }

    var onItemClick: ((List<Code>) -> Unit)? = null
}
