/*
 * Provides a generic RecyclerView adapter in which subclasses supply the row layout and bind each
 * row. This class inflates the rows, counts the items and sends row clicks to one optional
 * listener, which receives the row position.
 */
package com.cymezo.idpicture.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.IntAction

abstract class ItemAdapter<V>(val context: Context, var items: List<V>) : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {
    protected var itemClickListener: IntAction? = null

    abstract fun bindItemView(holder: ItemViewHolder, position: Int)

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The listener is reattached on every bind and passes the position from that bind; if no
        // listener is set, clicks do nothing.
        holder.itemView.setOnThrottledClickListener {
            // Let the user handle item click events.
            itemClickListener?.invoke(position)
        }

        bindItemView(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Every row uses the subclass's layoutResId whatever its viewType; attachToRoot is false
        // because RecyclerView adds the view itself.
        return ItemViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false))
    }

    fun setItemListener(clickHandler: IntAction) {
        itemClickListener = clickHandler
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun updateItems(items: List<V>) {
        this.items = items
    }

    abstract val layoutResId: Int

    open class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
