/*
 * Lists the user's orders page by page in the main screen's orders tab, with pull to refresh. The
 * fragment and OrderListAdapter share the same orders list. onRefresh resets the paging state and
 * calls loadOrders, which asks for the page after currentPage. The reply goes to
 * OrderListObserver, which works with the public setOrders, onOrdersLoaded, onLoadFailed and
 * setRefreshing. Row actions open detail screens, or change an order on the server and then reload
 * from page 1.
 */
package com.cymezo.idpicture.ui.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Pages
import com.cymezo.idpicture.bean.order.GetOrdersResult
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.BaseFragment
import com.cymezo.idpicture.ui.activity.orderemail.EmailRecordActivity
import com.cymezo.idpicture.ui.activity.spec.SpecSearchActivity
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.Toasts
import kotlinx.android.synthetic.main.fragment_order.*

/**
 * The orders tab of the main screen: the user's orders page by page, with pull to refresh.
 */
class OrderActivity : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    // The adapter holds this same list, so every change here must be followed by an adapter
    // update.
    val orders: MutableList<Order> = mutableListOf()
    lateinit var adapter: OrderListAdapter
    // Null until the first page arrives; the next request asks for page + 1.
    private var currentPage: Pages? = null
    // Blocks a second request while one is in flight, for example a load-more fired during a load.
    private var isLoading = false
    // Disposes the request in flight; set when that request is subscribed.
    private var cancelLoad: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateView(inflater, container, R.layout.fragment_order)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is built over orders itself, not a copy.
        adapter = OrderListAdapter(requireContext(), orders)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        swipeRefreshLayout.setColorSchemeResources(R.color.Primary)
        swipeRefreshLayout.setOnRefreshListener(this)
        adapter.setOnItemClick(ItemClickHandler(this))
        adapter.setOnSave(ItemClickWithCheckHandler(this))
        adapter.setOnPay(ItemPayHandler(this))
        adapter.setOnEmail { index ->
            requestOrderAction(index) {
                startActivity(Intent(requireContext(), EmailRecordActivity::class.java).putExtra("order_id", orders[it].orderId))
            }
        }
        // The id is captured, not the index, because the list may reload while the dialog is open.
        adapter.setOnCancel { index ->
            val orderId = orders.getOrNull(index)?.orderId
            TwoButtonAlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.cancel_order_title))
                .setMessage(getString(R.string.cancel_order_tip))
                .setPositiveButton(getString(R.string.confirm)) { requestOrderAction(orders.indexOfFirst { it.orderId == orderId }) { cancelOrder(orders[it].orderId) } }
                .create().show()
        }
        adapter.setOnRetry { onRefresh() }
        adapter.setOnLoadMore { loadOrders() }
        adapter.setOnToSearch { startActivity(Intent(requireContext(), SpecSearchActivity::class.java)) }
        // Built only for its effect on the list; the helper is not kept.
        OrderSwipeHelper(this, requireActivity() as BaseActivity, list)
    }

    override fun onResume() {
        super.onResume()
        // Only a visible tab reloads on resume; onHiddenChanged covers switching to this tab.
        if (!isHidden) onRefresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) onRefresh()
    }

    override fun onRefresh() {
        // The pull spinner stops at once; the adapter shows its own loading state instead.
        swipeRefreshLayout.isRefreshing = false
        currentPage = null
        orders.clear()
        adapter.setTotal(0)
        adapter.showLoading()
        // Disposing does not run doOnTerminate, so isLoading is reset by hand below. Otherwise
        // loadOrders would return early and the reload would never start.
        cancelLoad?.invoke()
        cancelLoad = null
        isLoading = false
        loadOrders()
    }

    private fun loadOrders() {
        if (isLoading) return
        isLoading = true
        // Example: after page 2 arrives the next request asks for page 3. The first request asks
        // for page 1 with a page size of 10.
        val page = (currentPage?.page ?: 0) + 1
        // Only orders in the "created" and "completed" states are requested.
        networkService.getStorageOrders(page, currentPage?.pageSize ?: 10, arrayOf("created", "completed"))
            .map(ResponseBodyMapper())
            .compose(HttpErrorHandler.createErrorMapper())
            .doOnTerminate { isLoading = false }
            .doOnSubscribe { d -> cancelLoad = { d.dispose() } }
            .subscribe(OrderListObserver(this, disposable))
    }

    override val context2: Context
        get() = requireContext()

    override fun showMessage(message: String) {
        (requireActivity() as BaseActivity).showMessage(message)
    }

    /** A page arrived: the first one replaces the list, later ones are appended. */
    fun setOrders(list: List<Order>) {
        // setOrders must run before onOrdersLoaded stores the new page. Only then does a null
        // currentPage mark the first page, which replaces the list.
        if (currentPage == null) orders.clear()
        orders.addAll(list)
    }

    fun onOrdersLoaded(result: GetOrdersResult) {
        currentPage = result.pages
        // Example: page 2 of 3 total pages leaves more to load; page 3 of 3 does not.
        val hasMore = result.pages.page < result.pages.totalPages
        adapter.setTotal(result.pages.total)
        adapter.setHasMore(hasMore)
        adapter.setFooterEnabled(true)
        adapter.hideLoading()
        adapter.hideLoadMore()
        if (orders.isEmpty()) {
            // An empty list shows the empty state with its way to the spec search.
            OrderCache.save(null)
            adapter.showError(null)
        } else {
            // The cache is written only once the last page is in, so it holds the whole list.
            if (!hasMore) OrderCache.save(orders)
            adapter.hideAllStatus()
        }
    }

    fun onLoadFailed(e: Throwable) {
        adapter.hideLoadMore()
        // A failed first page shows its error in the list; a failed later page only shows a toast
        // and keeps the loaded rows.
        if (orders.isEmpty()) adapter.showError(e) else Toasts.showError(e)
    }

    /** After a failure the list may be pulled to load again. */
    fun setRefreshing(enabled: Boolean) {
        // Uses ?. because the layout may already be gone when this is called.
        swipeRefreshLayout?.isEnabled = enabled
    }

    /** Runs [action] only if [index] still points into the list (a dialog may outlive a reload). */
    fun requestOrderAction(index: Int, action: (Int) -> Unit) {
        if (index >= 0 && index < orders.size) action(index)
    }

    fun openOrder(order: Order, showDialog: Boolean, saveDialog: Boolean) =
        openDetail(OrderDetailActivity::class.java, order, showDialog, saveDialog)

    fun openBatchOrder(order: Order, showDialog: Boolean, saveDialog: Boolean) =
        openDetail(OrderBatchDetailActivity::class.java, order, showDialog, saveDialog)

    fun openDeepBeautyOrder(order: Order, showDialog: Boolean, saveDialog: Boolean) =
        openDetail(OrderTuringDetailActivity::class.java, order, showDialog, saveDialog)

    // FetchHelper.open reads these extras: "ORDER" as the order to show, and either dialog flag as
    // a request to save the photos of a paid order at once.
    private fun openDetail(target: Class<*>, order: Order, showDialog: Boolean, saveDialog: Boolean) {
        startActivity(
            Intent(requireContext(), target)
                .putExtra("ORDER", order as Parcelable)
                .putExtra("show dialog", showDialog)
                .putExtra("show dialog save", saveDialog)
        )
    }

    // Deletes the whole order by orderId, then clears the cache and reloads from page 1.
    fun deleteOrderPhoto(orderId: Int, pictureId: Int?) {
        disposable.add(
            networkService.deleteOrder(orderId)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({
                    OrderCache.save(null)
                    onRefresh()
                }, { Toasts.showError(it) })
        )
    }

    /** Fetches one order again and puts it in its place in the list. */
    fun refreshOrderPhoto(orderId: Int, pictureId: Int?) {
        disposable.add(
            networkService.getOrder(orderId)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({ result ->
                    val index = orders.indexOfFirst { it.orderId == orderId }
                    // An order that has left the list since the request began is not put back.
                    if (index >= 0) {
                        orders[index] = result.order
                        adapter.notifyItemChanged(index)
                    }
                }, { Toasts.showError(it) })
        )
    }

    // Like deleteOrderPhoto, success clears the cache and reloads from the first page.
    private fun cancelOrder(orderId: Int) {
        disposable.add(
            networkService.cancelOrder(orderId)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({
                    OrderCache.save(null)
                    onRefresh()
                }, { Toasts.showError(it) })
        )
    }
}
