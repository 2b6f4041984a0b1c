/*
 * Shows category labels as rows and highlights one selected row. Each known label maps to a
 * localized string. A tap stores the position, redraws every row so only that row gets the primary
 * color, then passes the position to action. updateSelection sets the highlight without calling
 * action.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.IntAction

class CategoryAdapter(context: Context, list: List<String>) : ItemAdapter<String>(context, list) {
    override val layoutResId = R.layout.item_cloth_category

    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private var selectedId = 0

    // 点击后的后续操作
    var action: IntAction? = null

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        viewHolder.itemView.run {
            // Any label other than the two matched ones falls back to the kid string.
            findViewById<TextView>(R.id.name).text = when (items[position]) {
                "女款" -> this@CategoryAdapter.context.getString(R.string.woman)
                "男款" -> this@CategoryAdapter.context.getString(R.string.man)
                else -> this@CategoryAdapter.context.getString(R.string.kid)
            }

            if (selectedId == position) {
                findViewById<TextView>(R.id.name).setTextColor(getColorCompat(this@CategoryAdapter.context, R.color.Primary))
            } else {
                findViewById<TextView>(R.id.name).setTextColor(getColorCompat(this@CategoryAdapter.context, R.color.Text_1))
            }

            // Hides the separator only on the last row; with 3 items, only position 2 has no line.
            findViewById<View>(R.id.line).isGone = position == items.size - 1

            setOnThrottledClickListener {
                selectedId = position
                // A full refresh is needed so the row highlighted before the tap goes back to
                // Text_1.
                notifyDataSetChanged()
                action?.invoke(position)
            }
        }
    }

    fun updateSelection(position: Int) {
        selectedId = position
        notifyDataSetChanged()
    }
}
