/*
 * Lists orders in a RecyclerView and adds one extra row whose meaning depends on whether the list
 * is empty. The owner sets the click callbacks, changes the shared orders list and drives the
 * status row with showLoading, showError and hideAllStatus, which redraw every row. setTotal,
 * setHasMore, setFooterEnabled, hideLoading and hideLoadMore only store a value that appears at
 * the next bind, so a notify call must follow them. Each row action reports the position the row
 * was bound at.
 */
package com.cymezo.idpicture.ui.activity.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener

/**
 * The order rows, then one more row: the footer ("load more" / "no more") while there are orders,
 * or the status (loading, error, empty) while there are none.
 */
class OrderListAdapter(private val context: Context, private val orders: MutableList<Order>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each callback stays null until its setter runs, and taps do nothing until then.
     */
    private var onItemClick: ((Int) -> Unit)? = null
    private var onSave: ((Int) -> Unit)? = null
    private var onPay: ((Int) -> Unit)? = null
    private var onEmail: ((Int) -> Unit)? = null
    private var onCancel: ((Int) -> Unit)? = null
    private var onLoadMore: (() -> Unit)? = null
    private var onRetry: (() -> Unit)? = null
    private var onToSearch: (() -> Unit)? = null

    private var total = 0
    private var hasMore = false
    /**
     * While this is false, a non-empty list has no footer row, whatever hasMore says.
     */
    private var footerEnabled = false
    private var loadingMore = false
    private var loading = false
    private var error: Throwable? = null
    /**
     * Decides whether an empty list shows a status row at all; when it is false and there are no
     * orders, the list has zero rows.
     */
    private var statusShown = false

    fun setOnItemClick(action: (Int) -> Unit) { onItemClick = action }
    fun setOnSave(action: (Int) -> Unit) { onSave = action }
    fun setOnPay(action: (Int) -> Unit) { onPay = action }
    fun setOnEmail(action: (Int) -> Unit) { onEmail = action }
    fun setOnCancel(action: (Int) -> Unit) { onCancel = action }
    fun setOnLoadMore(action: () -> Unit) { onLoadMore = action }
    fun setOnRetry(action: () -> Unit) { onRetry = action }
    fun setOnToSearch(action: () -> Unit) { onToSearch = action }

    fun setTotal(total: Int) { this.total = total }

    fun setHasMore(hasMore: Boolean) { this.hasMore = hasMore }

    fun setFooterEnabled(enabled: Boolean) { footerEnabled = enabled }

    fun hideLoadMore() { loadingMore = false }

    fun showLoading() {
        loading = true
        error = null
        statusShown = true
        notifyDataSetChanged()
    }

    fun hideLoading() { loading = false }

    /** A null error with an empty list shows the empty state. */
    fun showError(e: Throwable?) {
        loading = false
        error = e
        statusShown = true
        notifyDataSetChanged()
    }

    fun hideAllStatus() {
        loading = false
        error = null
        statusShown = false
        notifyDataSetChanged()
    }

    /**
     * For example, 5 orders with the footer enabled give 6 rows, with the footer at position 5. No
     * orders with a status shown give 1 row, and no orders without a status give 0.
     */
    override fun getItemCount(): Int =
        if (orders.isEmpty()) (if (statusShown) 1 else 0) else orders.size + (if (footerEnabled) 1 else 0)

    /**
     * When the list is empty, its only row, at position 0, is the status row; otherwise any
     * position past the last order is the footer.
     */
    override fun getItemViewType(position: Int): Int = when {
        orders.isEmpty() -> EMPTY
        position >= orders.size -> LoadMore
        else -> ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            ITEM -> OrderViewHolder(inflater.inflate(R.layout.order_list_item, parent, false))
            EMPTY -> StatusViewHolder(inflater.inflate(R.layout.order_list_status, parent, false))
            else -> StatusViewHolder(inflater.inflate(R.layout.order_list_footer, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM -> bindOrder(holder.itemView, position)
            EMPTY -> bindStatus(holder.itemView)
            else -> bindFooter(holder.itemView)
        }
    }

    private fun bindOrder(view: View, position: Int) {
        val order = orders[position]
        // A null status is looked up as an empty string, and the returned color must be non-null
        // or the !! below throws.
        val status = OrderStatus.getStatusLabelAndColor(order.status ?: "")
        view.findViewById<TextView>(R.id.order_name).text =
            order.specificationInfo?.specName ?: context.getString(R.string.order_default_name)
        view.findViewById<TextView>(R.id.order_no).text = context.getString(R.string.order_number, order.orderNo ?: "")
        view.findViewById<TextView>(R.id.order_status).apply {
            text = status.first
            setTextColor(context.getColorCompat(status.second!!))
        }
        // priceTotal, or 0 when null, is passed to formatCentsToYuan as a Long.
        view.findViewById<TextView>(R.id.order_price).text =
            context.getString(R.string.order_price, FormatUtil.formatCentsToYuan((order.priceTotal ?: 0).toLong()))
        // Unpaid orders can be cancelled or paid; settled ones saved or emailed.
        val settled = OrderStatus.isSettled(order.status ?: "")
        // A status that is neither CREATED nor settled hides all four action buttons.
        val created = order.status == OrderStatus.CREATED
        view.findViewById<TextView>(R.id.order_cancel).bindAction(created, onCancel, position)
        view.findViewById<TextView>(R.id.order_pay).bindAction(created, onPay, position)
        view.findViewById<TextView>(R.id.order_save).bindAction(settled, onSave, position)
        view.findViewById<TextView>(R.id.order_email).bindAction(settled, onEmail, position)
        // Listeners are set on every bind because a recycled view still holds those of the row it
        // showed before.
        view.setOnThrottledClickListener { onItemClick?.invoke(position) }
    }

    private fun TextView.bindAction(shown: Boolean, action: ((Int) -> Unit)?, position: Int) {
        // GONE rather than INVISIBLE, so hidden buttons take no space.
        visibility = if (shown) View.VISIBLE else View.GONE
        setOnThrottledClickListener { action?.invoke(position) }
    }

    private fun bindStatus(view: View) {
        val progress = view.findViewById<ProgressBar>(R.id.status_progress)
        val text = view.findViewById<TextView>(R.id.status_text)
        val button = view.findViewById<TextView>(R.id.status_button)
        // Loading takes priority over the other states: the spinner shows and the button is
        // hidden.
        progress.visibility = if (loading) View.VISIBLE else View.GONE
        button.visibility = if (loading) View.GONE else View.VISIBLE
        when {
            loading -> text.setText(R.string.loading_data)
            error != null -> {
                // The text is HttpErrorHandler's display message for the stored error, and the
                // button retries.
                text.text = HttpErrorHandler.getDisplayMessage(error!!)
                button.setText(R.string.order_retry)
                button.setOnThrottledClickListener { onRetry?.invoke() }
            }
            else -> {
                // Neither loading nor an error means an empty list, whose button leads to search.
                text.setText(R.string.order_list_empty)
                button.setText(R.string.order_to_search)
                button.setOnThrottledClickListener { onToSearch?.invoke() }
            }
        }
    }

    private fun bindFooter(view: View) {
        val text = view.findViewById<TextView>(R.id.footer_text)
        if (hasMore) {
            text.setText(R.string.order_load_more)
            view.setOnThrottledClickListener {
                // The loading-more flag is set before the callback runs and stays set until
                // hideLoadMore.
                loadingMore = true
                onLoadMore?.invoke()
            }
        } else {
            // With no further page, the footer shows the total count and its click listener is
            // removed, so a footer recycled from a has-more bind no longer loads more.
            text.text = context.getString(R.string.order_no_more, total)
            view.setOnClickListener(null)
        }
    }

    class StatusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val ITEM = 1
    }
}
