package com.cymezo.idpicture.ui.activity.spec

import android.content.Context
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.Category
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.IntAction

/**
 * The row of category tabs above the spec list; a tap reports its position, and the caller moves
 * the selection.
 */
class CategoryTabAdapter(context: Context, list: List<Category>) : ItemAdapter<Category>(context, list) {
    override val layoutResId = R.layout.item_spec_category

    private var onItemClick: IntAction? = null

    /**
     * -1 until the first selection, so selecting position 0 still redraws.
     */
    var selectedPosition = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun bindItemView(holder: ItemViewHolder, position: Int) {
        holder.itemView.run {
            val name = findViewById<TextView>(R.id.name)
            name.text = items[position].name
            name.setTextColor(this@CategoryTabAdapter.context.getColorCompat(
                if (selectedPosition == position) R.color.spec_tab_selected else R.color.spec_tab_normal))
            setOnThrottledClickListener {
                onItemClick?.invoke(position)
            }
        }
    }

    fun setOnItemClickListener(listener: IntAction) {
        onItemClick = listener
    }
}
