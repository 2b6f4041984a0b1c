/*
 * Binds each Backdrop as a gradient swatch and keeps a single checked row in checkedId. A tap
 * stores the row's position, reports it through action and rebinds every row so the earlier check
 * clears.
 */
package com.cymezo.idpicture.view.colorlist

import android.content.Context
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlinx.android.synthetic.main.color_item_bigger.view.item

class BackdropColorAdapter(
    context: Context,
    backdrops: MutableList<Backdrop>,
    val action: ((Int) -> Unit)? = null,
) : ItemAdapter<Backdrop>(context, backdrops) {
    /**
     * Position of the checked row. -1 matches no position, so nothing is checked until a tap or an
     * outside write sets it.
     */
    internal var checkedId = -1
    override val layoutResId = R.layout.color_item_bigger

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val backdrop = items[position]
        viewHolder.itemView.apply {
            item.setColors(backdrop.startColor, backdrop.endColor)
            if (position == checkedId) {
                item.check()
            } else {
                item.uncheck()
            }
            // Uses the position captured at bind time. The full notifyDataSetChanged lets rows
            // bound earlier uncheck themselves.
            this.item.setOnThrottledClickListener {
                checkedId = position
                this.item.check()
                action?.let { it(position) }
                notifyDataSetChanged()
            }
        }
    }
}
