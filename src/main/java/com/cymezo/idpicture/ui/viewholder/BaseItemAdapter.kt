/*
 * Adds an optional footer row after the items of a list. Subclasses supply the item rows in their
 * own onCreateViewHolder and onBindViewHolder and must pass the footer type to the base versions,
 * whose creation throws for any other type. Three private fields hold the footer state, and each
 * setter notifies the RecyclerView so the footer is redrawn.
 */
package com.cymezo.idpicture.ui.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R

/**
 * Rows 0 until items.size are item rows (view type 1), which subclasses create and bind; while the
 * footer is shown one more row follows them (view type 0), created and bound here: "loading more"
 * while more pages come, otherwise the total count.
 */
abstract class BaseItemAdapter<T>(val context: Context, var items: List<T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected val inflater: LayoutInflater = LayoutInflater.from(context)
    protected val layoutInflater: LayoutInflater get() = inflater

    private var showFooterView = false
    private var showLoadMoreView = false
    private var totalCount = 0

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setShowFooterView(show: Boolean) {
        if (showFooterView != show) {
            showFooterView = show
            notifyDataSetChanged()
        }
    }

    /**
     * The footer sits at position items.size. It is only redrawn while it is shown, but the flag
     * is kept either way for the next bind.
     */
    fun setShowLoadMoreView(show: Boolean) {
        showLoadMoreView = show
        if (showFooterView) notifyItemChanged(items.size)
    }

    /**
     * Sets both flags at once and always refreshes the whole list, even when nothing changed.
     */
    fun setFooterState(internalShowFooterView: Boolean, internalShowLoadMoreView: Boolean) {
        showLoadMoreView = internalShowLoadMoreView
        showFooterView = internalShowFooterView
        notifyDataSetChanged()
    }

    fun setTotalCount(count: Int) {
        totalCount = count
        if (showFooterView) notifyItemChanged(items.size)
    }

    /**
     * With 20 items and the footer shown, the count is 21 and position 20 is the footer.
     */
    override fun getItemCount(): Int = items.size + if (showFooterView) 1 else 0

    override fun getItemViewType(position: Int): Int = if (position < items.size) ITEM else FOOTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != FOOTER) throw RuntimeException("wrong type")
        return FooterViewHolder(inflater.inflate(R.layout.item_list_footer, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is FooterViewHolder) return
        holder.itemView.findViewById<ProgressBar>(R.id.footer_progress).visibility =
            if (showLoadMoreView) View.VISIBLE else View.GONE
        // While more pages load, the spinner and loading text show. Otherwise the spinner is gone
        // and totalCount fills the count string.
        holder.itemView.findViewById<TextView>(R.id.footer_text).text =
            if (showLoadMoreView) context.getString(R.string.footer_loading_more)
            else context.getString(R.string.footer_total_count, totalCount)
    }

    companion object {
        const val FOOTER = 0
        const val ITEM = 1
    }
}
