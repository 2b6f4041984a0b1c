/*
 * Binds each backdrop to a round gradient swatch and marks one swatch as checked. The checked
 * position comes from a tap or from setCheckedId. While that position is negative, the position
 * given to setPre is marked instead. A tap stores the holder's current position, passes it to
 * action and rebinds every row, which clears the mark on the old swatch.
 */
package com.cymezo.idpicture.view.colorlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.util.setOnThrottledClickListener

/**
 * One round gradient swatch per backdrop. The checked position is drawn checked; while nothing is
 * checked, the preselected position (setPre) is.
 */
class ColorAdapter(
    context: Context,
    private val items: MutableList<Backdrop>,
    layout: Int?,
    private val shouldScale: Boolean,
    private val action: ((Int) -> Unit)?
) : RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * A null layout falls back to color_item. Any layout used must contain a RoundGradientView
     * with id item, since the holder looks it up by that id.
     */
    private val layoutId = layout ?: R.layout.color_item
    /**
     * -1 means no tap or setCheckedId has happened yet, which lets pre choose the marked row.
     */
    private var checkedId = -1
    private var pre = -1

    class ColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val item: RoundGradientView = view.findViewById(R.id.item)
    }

    fun updateItems(backdrops: List<Backdrop>) {
        items.clear()
        items.addAll(backdrops)
    }

    fun setPre(position: Int) {
        pre = position
    }

    fun setCheckedId(position: Int) {
        checkedId = position
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ColorViewHolder(inflater.inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        val backdrop = items[position]
        holder.item.setColors(backdrop.startColor, backdrop.endColor)
        // With checkedId -1 and pre 2, row 2 is checked. After a tap on row 4, only row 4 is
        // checked, whatever pre holds.
        if (position == (if (checkedId >= 0) checkedId else pre)) holder.item.check(shouldScale) else holder.item.uncheck()
        holder.item.setOnThrottledClickListener {
            checkedId = holder.adapterPosition
            action?.invoke(checkedId)
            notifyDataSetChanged()
        }
    }
}
