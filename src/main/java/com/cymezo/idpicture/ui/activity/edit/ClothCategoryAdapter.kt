/*
 * Lists category names as rows, coloring the selected row with the primary color and the rest with
 * Text_1, and hiding the divider under the last row. Tapping another row moves the selection,
 * redraws every row, then passes its position to action; setSelected only moves the mark, with no
 * redraw or callback.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.content.Context
import android.view.View
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener

class ClothCategoryAdapter(context: Context, list: List<String>) :
    ItemAdapter<String>(context, list) {

    /**
     * Position of the highlighted row; starting at 0 marks the first row until it is changed.
     */
    private var selectedId = 0
    var action: ((Int) -> Unit)? = null

    override val layoutResId: Int
        get() = R.layout.item_cloth_category

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val itemView = viewHolder.itemView
        itemView.findViewById<TextView>(R.id.name).text =  items[position]
        if (selectedId == position) {
            itemView.findViewById<TextView>(R.id.name).setTextColor(getColorCompat(context, R.color.Primary))
        } else {
            itemView.findViewById<TextView>(R.id.name).setTextColor(getColorCompat(context, R.color.Text_1))
        }
        itemView.findViewById<View>(R.id.line).visibility = if (position == items.size -1) View.GONE else View.VISIBLE
        itemView.setOnThrottledClickListener {
            // A tap on the row already selected is ignored, so action fires only when the
            // selection changes.
            if (selectedId == position) return@setOnThrottledClickListener
            selectedId = position
            notifyDataSetChanged()
            action?.invoke(position)
        }
    }

    fun setSelected(position: Int) {
        selectedId = position
    }
}
