/*
 * Single-selection list of category names. The selected row is drawn in white and the others in
 * grey. A tap moves the selection and reports the tapped position through action.
 */
package com.cymezo.idpicture.ui.activity.takephoto

import android.content.Context
import android.graphics.Color
import android.view.View
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.IntAction
import kotlinx.android.synthetic.main.item_gesture_category.view.*

class CategoryAdapter(
    context: Context,
    list: List<String>
) : ItemAdapter<String>(context, list) {

    override val layoutResId = R.layout.item_gesture_category
    // Starts at 0, so the first category shows as selected before any tap.
    private var selectedId = 0
    var action: IntAction? = null


    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val view = viewHolder.itemView
        val name = items[position]

        view.name.text = name

        if (selectedId == position) {
            //选中的颜色白色
            view.name.setTextColor(getColorCompat(context, R.color.white))
            view.line.visibility = View.GONE
        } else {
            //非选中的颜色灰色
            view.name.setTextColor(Color.parseColor("#757575"))
            view.line.visibility = View.GONE
        }

        // The line1 divider appears after every row except the last.
        if (position == itemCount - 1) {
            view.line1.visibility = View.GONE
        } else {
            view.line1.visibility = View.VISIBLE
        }


        // Rebinding the whole list moves the highlight. Tapping the row that is already selected
        // still calls action again.
        view.setOnThrottledClickListener {
            selectedId = position
            notifyDataSetChanged()
            action?.also { handler ->
                handler(position)
            }
        }
    }
}
