/*
 * Binds promo-code rows in a selectable list. Each row shows a check icon that follows the item's
 * isSelected flag, a formatted price, the code, and a validity range built from the item's start
 * and end times. Tapping the check flips that item's flag, reports the position through
 * onIntAction only when the item becomes selected, and then redraws every row.
 */
package com.cymezo.idpicture.ui.activity.pay

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.PromoCodeResultItem
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.TimeUtils
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.IntAction
import java.util.ArrayList

class PromoCodeAdapter(context: Context, list: ArrayList<PromoCodeResultItem>) :
     ItemAdapter<PromoCodeResultItem>(context, list) {

  override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
     val item = items[position]
     val view = viewHolder.itemView

     if (item.isSelected) {
       view.findViewById<ImageView>(R.id.check).setBackgroundResource(R.drawable.icon_pay_selected)
     } else {
       view.findViewById<ImageView>(R.id.check).setBackgroundResource(R.drawable.icon_pay_unselected)
     }
     view.findViewById<TextView>(R.id.item_price).text = "￥" + FormatUtil.formatAmount(item.price.toLong(), false, 100.0)
     view.findViewById<TextView>(R.id.item_code).text = item.code
     view.findViewById<TextView>(R.id.item_time).text = "有效期："+TimeUtils.instance().formatTime(TimeUtils.instance().parseTime(item.startTime, 0), "yyyy.MM.dd") + "-" +TimeUtils.instance().formatTime(TimeUtils.instance().parseTime(item.endTime, 0),"yyyy.MM.dd")

     // Deselecting never invokes the callback; notifyDataSetChanged rebinds all rows so each check
     // icon matches its item's current flag.
     view.findViewById<ImageView>(R.id.check).setOnThrottledClickListener {
       item.isSelected = !item.isSelected
       if (item.isSelected)
         onIntAction?.invoke(position)
       this.notifyDataSetChanged()
     }
  }
  
  override val layoutResId: Int = R.layout.item_pay_promocodes
  
  /**
   * When this is null, taps still toggle selection but nothing is notified.
   */
  var onIntAction: IntAction? = null

}
