/*
 * Shows string items as a single-choice list, where the selected row shows its point marker and
 * orange text and the others white text. Tapping an unselected row sets selectedId, redraws all
 * rows and passes the position to onClothSelected. selectItem sets the index without a redraw or
 * callback.
 */
package com.cymezo.idpicture.ui.activity.takephoto

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlinx.android.synthetic.main.item_simple_text.view.*

class ClothSelectAdapter(
    context: Context,
    list: MutableList<String>
) : ItemAdapter<String>(context, list) {

    override val layoutResId: Int = R.layout.item_simple_text

    // Index of the highlighted row, and -1 highlights none.
    var selectedId: Int = 0
    var preselect: Int = -1
    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val d: String = items[position]
        viewHolder.itemView.message.text = d
        if (selectedId == position) {
            viewHolder.itemView.point.visibility = View.VISIBLE
            viewHolder.itemView.message.setTextColor(Color.parseColor("#FF6C47"))
        } else {
            viewHolder.itemView.point.visibility = View.INVISIBLE
            viewHolder.itemView.message.setTextColor(Color.parseColor("#ffffff"))
        }

        viewHolder.itemView.message.setOnThrottledClickListener {
            // Tapping the row that is already selected does nothing, so the callback fires only on
            // a change.
            if (selectedId == position) {
                return@setOnThrottledClickListener
            }

            selectedId = position
            notifyDataSetChanged()
            onClothSelected?.invoke(position)
        }
    }


    // Saves the selection into preselect, clears the highlight and redraws only that row. For
    // example, selectedId 2 becomes preselect 2 and row 2 rebinds unhighlighted.
    fun applyPreselect() {
        preselect = selectedId
        val i = preselect
        selectedId = -1
        notifyItemChanged(i)
    }

    fun selectItem(i: Int) {
        selectedId = i
    }

    var onClothSelected: ((Int) -> Unit)? = null
}
