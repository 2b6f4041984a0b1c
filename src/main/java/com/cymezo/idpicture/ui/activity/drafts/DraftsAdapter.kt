/*
 * Lists draft orders in a RecyclerView on top of BaseItemAdapter. Rows inside the item range get
 * view type 1. They are built from the draft photo layout and bound here with spec name, size and
 * a throttled click callback. Any other position and view type is left to the base adapter.
 * onCreateViewHolder and onBindViewHolder must agree on type 1, since binding casts the holder to
 * DraftPhotoViewHolder.
 */
package com.cymezo.idpicture.ui.activity.drafts

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.ui.activity.order.DraftPhotoViewHolder
import com.cymezo.idpicture.ui.viewholder.BaseItemAdapter
import com.cymezo.idpicture.util.setOnThrottledClickListener

class DraftsAdapter(context: Context, orders: MutableList<Order>) : BaseItemAdapter<Order>(context, orders) {
    var onRetry: (() -> Unit)? = null
    var onToSearch: (() -> Unit)? = null
    var onItemClick: ((Int) -> Unit)? = null

    var total: Int = 0

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    // Every item row uses the draft photo layout; the footer row after them is the base's
    override fun getItemViewType(position: Int): Int {
        return if (position < items.size) 1 else super.getItemViewType(position)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (getItemViewType(position) == 1) {
            bindDraftPhoto(position, holder as DraftPhotoViewHolder)
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            DraftPhotoViewHolder(inflater.inflate(R.layout.order_draft_photo_item, parent, false))
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }


    private fun bindDraftPhoto(position: Int, holder: DraftPhotoViewHolder) {
        items[position].run {
            with(holder.itemView) {
                findViewById<TextView>(R.id.specname).text =
                    meta?.specName ?: ("${photo?.spec?.name}电子照")
                findViewById<TextView>(R.id.size).text = photo?.spec?.size

                // The qualified context is needed because inside with(itemView) a bare context
                // would resolve to the View's own; this@run is the Order.
                holder.bind(this@DraftsAdapter.context, this@run)

                findViewById<ConstraintLayout>(R.id.item).setOnThrottledClickListener { onItemClick?.invoke(position) }
            }
        }
    }

}
