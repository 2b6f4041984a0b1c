/*
 * Binds the beautify items from BeautifyItems into item views, optionally with an extra turing
 * entry in front. When isTuring is set, the count grows by one, position 0 is the turing entry,
 * and later positions map to items[position - 1]. Clicking the turing entry sets isSelected,
 * restyles that view at once and calls onTuringClick; other clicks pass the item to onClick.
 * isTuring and isSelected are read at bind time, so changing them shows only on views bound again.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener

class BeautifyAdapter(context: Context, turing: Boolean = false) :
    ItemAdapter<BeautifyItem>(context, BeautifyItems.beautifyItems) {

    /**
     * Read by both getItemCount and bindItemView, so both must see the same value for positions to
     * line up.
     */
    var isTuring = turing

    override val layoutResId: Int = R.layout.item_beautify
    override fun getItemCount(): Int {
        // For example, 5 items give a count of 6 with the turing entry.
        return if (isTuring)
            super.getItemCount() + 1
        else
            super.getItemCount()
    }

    /**
     * Only a click on the turing entry sets this, always to true; nothing in this class sets it
     * back to false.
     */
    var isSelected: Boolean = false
    var onTuringClick: ((Boolean) -> Unit)? = null
    var onClick: ((BeautifyItem) -> Unit)? = null

    override fun bindItemView(viewHolder: ItemAdapter.ItemViewHolder, position: Int) {
        // With turing enabled, position 0 is the turing entry and the items follow it
        if (isTuring) {
            viewHolder.itemView.let {
                it.setOnThrottledClickListener {
                    // The position is captured when the view is bound, so the listener acts on
                    // that slot.
                    if (position == 0) {
                        // The view is restyled here directly with the same values as the selected
                        // branch below, so a later rebind looks the same.
                        isSelected = true
                        it.findViewById<TextView>(R.id.name).setTextColor(context.getColorCompat(R.color.white))
                        it.findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_turing_yes)
                        it.setBackgroundResource(R.drawable.corner_blue)
                        onTuringClick?.invoke(isSelected)
                    } else {
                        // Shifted by one for the turing entry: position 3 gives items[2].
                        val item = items[position - 1]
                        onClick?.invoke(item)
                    }
                }
                val defaultBgRes = R.drawable.corner_white_with_line_selector
                if (position == 0) {
                    it.findViewById<TextView>(R.id.name)
                        .setTextColor(if (isSelected) context.getColorCompat(R.color.white) else context.getColorCompat(R.color.Text_1))
                    it.findViewById<ImageView>(R.id.icon)
                        .setImageResource(if (isSelected) R.drawable.icon_turing_yes else R.drawable.icon_turing)
                    it.setBackgroundResource(if (isSelected) R.drawable.corner_blue else defaultBgRes)

                    it.findViewById<TextView>(R.id.name).text = context.getString(R.string.turing)
                    it.findViewById<ImageView>(R.id.rating).visibility = View.VISIBLE
                } else {
                    val item = items[position - 1]
                    it.findViewById<TextView>(R.id.name).setTextColor(context.getColorCompat(R.color.Text_1))
                    it.setBackgroundResource(R.drawable.corner_white_with_line_selector)
                    it.findViewById<ImageView>(R.id.icon).setImageResource(item.iconRes)
                    it.findViewById<TextView>(R.id.name).text = item.title
                    // The rating image is shown only on the turing entry.
                    it.findViewById<ImageView>(R.id.rating).visibility = View.GONE
                }
            }
        } else {
            // Without the turing entry, positions map to items one to one.
            val item = items[position]
            viewHolder.itemView.let {
                it.setOnThrottledClickListener {
                    onClick?.invoke(item)
                }
                it.findViewById<ImageView>(R.id.icon).setImageResource(item.iconRes)
                it.findViewById<TextView>(R.id.name).text = item.title
                it.findViewById<ImageView>(R.id.rating).visibility = View.GONE
            }
        }
    }
}
