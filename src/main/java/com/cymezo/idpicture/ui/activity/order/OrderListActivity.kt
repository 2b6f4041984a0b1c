/*
 * Shows the signed-in user's stored orders as a paged, pull-to-refresh list and routes each row's
 * actions to detail, payment, email, cancel and delete flows. Every resume calls reloadOrders,
 * which clears the list, shows the adapter's loading state and loads a token; loadOrders then
 * either serves OrderCache or fetches one page, and onOrdersLoaded appends it. The scroll listener
 * asks for the next page once the last row is fully visible. The orders list is shared with the
 * adapter and changed in place, while currentPage, hasMore, onLoadError and isLoading decide
 * whether another page may be requested.
 */
package com.cymezo.idpicture.ui.activity.order

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Pages
import com.cymezo.idpicture.bean.order.GetOrdersResult
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.HttpObserver
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.orderemail.EmailRecordActivity
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.ui.activity.spec.SpecSearchActivity
import com.cymezo.idpicture.ui.dialog.ImageExpiredDialog
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.OnlineConfig
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.TokenLoader
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail
import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_order_list
    }

    // Builds the adapter over the shared orders list before initRecyclerView runs, because that
    // method installs the adapter and registers its callbacks.
    override fun initData() {
        super.initData()
        recordClick("084")
        isCreated = true

        adapter = OrderListAdapter(this, orders)
        swipeRefreshLayout.setColorSchemeResources(R.color.Primary)
        swipeRefreshLayout.setOnRefreshListener(this)
        initRecyclerView()


        val mRefresh = findViewById<TextView>(R.id.refresh)
        mRefresh.setOnThrottledClickListener {
            trackEventWithDetail("电子照订单页", "刷新")
            // The toolbar refresh button takes the same path as a swipe gesture.
            this.onRefresh()
        }
        val mBack = findViewById<ImageView>(R.id.back)
        mBack.setOnThrottledClickListener {
            trackEventWithDetail("电子照订单页", "返回")
            this.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initListeners() {
        super.initListeners()
    }

    /**
     * 获取订单列表
     */

    @SuppressLint("CheckResult")
    private fun loadOrders() {
        // A null currentPage marks a first load: the request uses page 1 with size 10 and may be
        // answered from the cache.
        isFirstLoading = currentPage == null
        val orders = OrderCache.load()
        // The cache is only used for a first load and only when OnlineConfig allows it. No request
        // is made in that case, so isLoading is cleared here rather than by doOnTerminate.
        if (isFirstLoading && OnlineConfig.isUseCache(this) && orders != null) {
            isLoading = false
            showCachedOrders(orders)
            return
        }
        // For a later page currentPage is non-null because isFirstLoading is false. For example,
        // with page 2 and pageSize 10 stored, the request asks for page 3 with size 10.
        val page: Int = if (isFirstLoading) 1 else currentPage!!.page + 1
        val pageSize: Int = if (isFirstLoading) 10 else currentPage!!.pageSize
        networkService.getStorageOrders(
            page, pageSize, arrayOf("created", "completed")
        )
            .map(ResponseBodyMapper())
            .compose(HttpErrorHandler.createErrorMapper())
            .doOnTerminate { isLoading = false }
            .subscribe(object : HttpObserver<GetOrdersResult>(
                disposable
            ) {
                override fun onError(e: Throwable) {
                    super.onError(e)

                    /**
                     * 登录过期 重新获取TOKEN
                     */
                    if (HttpErrorHandler.isUnauthorized(e)) {
                        // On an unauthorized error the token is reloaded and the same page is
                        // requested again. If the token load fails, nothing further happens.
                        tokenLoader.get().setLoadListener(object :
                            TokenLoader.LoadListener {
                            override fun onLoaded() {
                                loadOrders()
                            }

                            override fun onLoadFailed() {

                            }

                        }).loadToken(disposable)
                    }
                    // The error state is applied even when a token retry has started, so the
                    // retry's result overwrites it later.
                    onLoadFinished(e)
                    // Sets the flag again after onLoadFinished; while it is true the scroll
                    // listener requests no further pages, until a successful load clears it.
                    onLoadError = true
                    adapter.hideLoadMore()
                    adapter.setFooterEnabled(false)
                }

                override fun onNext(result: GetOrdersResult) {
                    // The page info is stored before onOrdersLoaded, which reads it to decide
                    // hasMore.
                    currentPage = result.pages
                    onOrdersLoaded(result)
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Reloads from page 1 every time the screen becomes visible, for example after returning
        // from a detail or payment screen.
        reloadOrders()
    }

    /**
     * 跳转普通订单详情
     */
    private fun openOrderDetail(order: Order, showDialog: Boolean, saveDialog: Boolean) {

        val intent =
            Intent(this, OrderDetailActivity::class.java)
                .putExtra("ORDER", order as Parcelable)
                .putExtra("show dialog", showDialog)
                .putExtra("show dialog save", saveDialog)
        startIntent(intent)
    }

    /**
     * 更新适配器`Adapter`中订单列表
     */
    private fun onOrdersLoaded(result: GetOrdersResult) {
        adapter.hideLoadMore()
        // Only a first load replaces the list and sets the total; later pages are appended.
        if (isFirstLoading) {
            orders.clear()
            adapter.setTotal(result.pages.total)
        }
        // Equals the current list size, which is the index where the new rows start. For example,
        // with 10 rows already shown, changes are notified from position 10.
        val position: Int = if (this.orders.size > 0) this.orders.size else 0
        LogUtil.d("$position:${result.orders.size}:")
        for (order in result.orders) {
            this.orders.add(order)
        }
        if (this.orders.isNotEmpty()) {
            // hasMore compares the page just loaded with totalPages: page 2 of 3 gives true, page
            // 3 of 3 gives false.
            hasMore =
                if (currentPage == null) true else currentPage!!.page < currentPage!!.totalPages
            onLoadError = false
            LogUtil.d("$hasMore:$onLoadError::${adapter.itemCount}")
            if (!hasMore) {
                // The cache is written only once the last page has arrived, so it always holds a
                // complete list.
                OrderCache.save(this.orders)
            }
            if (onLoadError || !hasMore) { //无更多或者加载出错
                adapter.setHasMore(hasMore)
                adapter.setFooterEnabled(!onLoadError)
                adapter.hideLoading()
                adapter.hideLoadMore()
                //只有0或1页时全局刷新
                if (currentPage == null || currentPage!!.totalPages <= 1) {
                    adapter.notifyDataSetChanged()
                } else {
                    adapter.notifyItemRangeChanged(position, adapter.itemCount)
                }

            } else {
                adapter.setHasMore(hasMore)
                adapter.setFooterEnabled(!onLoadError)
                adapter.hideLoading()
                adapter.hideLoadMore()
                adapter.notifyItemRangeChanged(position, adapter.itemCount)
            }
        } else {
            // An empty result goes through onLoadFinished, which asks the adapter to show its
            // error state with a null cause when no more pages remain.
            onLoadFinished(null)
        }
    }

    override fun onRefresh() {
        // The swipe spinner is hidden at once; resetAndLoad shows the adapter's own loading state
        // instead.
        swipeRefreshLayout.isRefreshing = false
        reloadOrders()
    }

    fun reloadOrders() {
        // Clearing currentPage makes the next loadOrders call a first load.
        currentPage = null
        resetAndLoad()
    }


    // Replaces the list with the cached orders and redraws it fully. currentPage stays null, so
    // hasMore is computed as true.
    private fun showCachedOrders(result: List<Order>) {
        this.orders.clear()
        this.orders.addAll(result)
        LogUtil.d("缓存")
        adapter.notifyDataSetChanged()
        onLoadFinished(null)
    }


    private fun onLoadFinished(e: Throwable?) {
        // With no page info (after a cache hit or a token failure), hasMore defaults to true.
        hasMore = if (currentPage == null) true else currentPage!!.page < currentPage!!.totalPages
        onLoadError = e != null
        LogUtil.d("失败")
        // An empty list shows the error state only on an error or when no pages remain; a
        // non-empty list hides all status views.
        if (orders.isEmpty()) {
            if (onLoadError || !hasMore) { //无更多或者加载出错
                adapter.showError(e)
            }
        } else {
            adapter.hideAllStatus()
        }
    }


    // Clears rows and the total before any request, so the list is empty while the loading state
    // shows. A token is loaded before every fetch, and a token failure is reported as a plain
    // Exception.
    private fun resetAndLoad() {
        orders.clear()
        adapter.setTotal(0)
        adapter.notifyDataSetChanged()
        adapter.showLoading()
        LogUtil.d(adapter.itemCount.toString())
        tokenLoader.get().setLoadListener(object : TokenLoader.LoadListener {
            override fun onLoaded() {
                loadOrders()
            }

            override fun onLoadFailed() {
                onLoadFinished(Exception())
            }
        }).loadToken(disposable)
    }


    /**
     * @param index  item 位置下标
     * @param action 回调事件
     * 仅当下标仍在订单列表范围内时执行
     */
    private fun withPosition(index: Int, action: ((index: Int) -> Unit)) {
        // Runs the action only when the index is still inside the list; a reload may have cleared
        // the list after a row was clicked or a dialog opened. For example, with 5 orders, index 5
        // is ignored.
        if (index < orders.size) action(index)
    }


    /**
     * 删除订单
     */
    @SuppressLint("CheckResult")
    private fun deleteOrder(id: Int, discount: Int? = 0) {
        recordClick("090")
        disposable.add(
            networkService
                .deleteOrder(id)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { showToastRes(R.string.deleting_order) }
                .doOnTerminate { dismissLoading() }
                .doOnNext { OrderCache.save(null) }
                .subscribe({
                    if (discount == null || discount != 0) {
                        if (SharedPreferenceHelper.getString("fenxiangdeyiyuan").isNotEmpty()) {
                            SharedPreferenceHelper.putString("fenxiangdeyiyuancode", "")
                        }
                    }

                    reloadOrders()
                }, { e -> Toasts.showError(e) })
        )
    }

    /**
     * 取消订单
     */
    @SuppressLint("CheckResult")
    private fun cancelOrder(id: Int, discount: Int? = 0) {
        recordClick("089")
        disposable.add(
            networkService
                .cancelOrder(id)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { showToastRes(R.string.cancelling_order) }
                .doOnTerminate { dismissLoading() }
                .doOnNext { OrderCache.save(null) }
                .subscribe({
                    if (discount == null || discount != 0) {
                        if (SharedPreferenceHelper.getString("fenxiangdeyiyuan").isNotEmpty()) {
                            SharedPreferenceHelper.putString("fenxiangdeyiyuancode", "")
                        }
                    }

                    reloadOrders()
                }, { e -> Toasts.showError(e) })
        )
    }

    /**
     * 初始化`RecyclerView`
     */
    private fun initRecyclerView() {
        val manager = LinearLayoutManager(this)
        list.layoutManager = manager
        list.adapter = adapter
        // No load-more callback is set here; the scroll listener below requests further pages.
        adapter.setOnLoadMore { }
        adapter.setOnRetry {
            reloadOrders()
        }
        adapter.setOnItemClick {
            withPosition(it) {
                // Orders marked expired show a notice dialog instead of opening any detail screen.
                if (orders[it].expired != null && orders[it].expired == true) {
                    val personalCenterDeleteDialog = ImageExpiredDialog(
                        this,
                        "您的订单照片已过7天存储期限，为了保护您的隐私，照片已被服务器删除。请谅解！",
                        "照片已超过保留期限",
                        "好的"
                    )
                    personalCenterDeleteDialog.show()

                } else {
                    recordClick("086")
                    trackEventWithDetail("电子照订单页", "订单详情")
                    // Rows of type "batch" open the batch detail screen, "deep_beauty" or
                    // "deep_beauty2" open the Turing detail screen, and any other type opens the
                    // normal detail screen.
                    if (orders[it].type != null && orders[it].type == "batch") {
                        openBatchDetail(orders[it], showDialog = false, false)

                    } else {
                        if (orders[it].type != null && (orders[it].type == "deep_beauty" || orders[it].type == "deep_beauty2")) {
                            openTuringDetail(orders[it], showDialog = false, false)
                        } else {
                            openOrderDetail(orders[it], showDialog = false, false)
                        }
                    }
                }
            }
        }
        // Same routing as a row click, but it sets the save-dialog flag for the batch and normal
        // detail screens.
        adapter.setOnSave {
            withPosition(it) {
                if (orders[it].expired != null && orders[it].expired == true) {
                    val personalCenterDeleteDialog = ImageExpiredDialog(this, "您的订单照片已过7天存储期限，为了保护您的隐私，照片已被服务器删除。请谅解！", "照片已超过保留期限", "好的")
                    personalCenterDeleteDialog.show()

                } else {

                    recordClick("086")
                    trackEventWithDetail("电子照订单页", "订单详情")
                    if (orders[it] != null && orders[it].type == "batch") {
                        openBatchDetail(orders[it], showDialog = false, true)
                    } else {
                        if (orders[it].type != null && (orders[it].type == "deep_beauty" || orders[it].type == "deep_beauty2")) {
                            openTuringDetail(orders[it], showDialog = false, false)
                        } else {
                            openOrderDetail(orders[it], showDialog = false, true)
                        }
                    }
                }
            }
        }
        adapter.setOnToSearch {
            recordClick("087")
            App.instance.currentSpec = null
            startIntent(Intent(this, SpecSearchActivity::class.java))
        }
        adapter.setOnPay {
            recordClick("088")
            trackEventWithDetail("电子照订单页", "去支付")

            withPosition(it) {
                if (orders[it].expired != null && orders[it].expired == true) {
                    val personalCenterDeleteDialog = ImageExpiredDialog(this,
                        "您的订单照片已过7天存储期限，为了保护您的隐私，照片已被服务器删除。请谅解！",
                        "照片已超过保留期限",
                        "好的")
                    personalCenterDeleteDialog.show()

                } else {
                    // Stores a true flag keyed by the order id before the payment screen is
                    // launched.
                    SharedPreferenceHelper.putBoolean(orders[it].orderId.toString(), true)
                    PayLauncher.launch(this, 1, orders[it].orderId, -1, true)
                }
            }
        }
        adapter.setOnEmail {
            recordClick("089")
            val intent = Intent(this, EmailRecordActivity::class.java)
            intent.putExtra("order_id", orders[it].orderId)
            startActivity(intent)
        }
        adapter.setOnCancel {

            // Cancelling needs confirmation; the request is only sent from the positive button.
            val dialog = TwoButtonAlertDialog.Builder(this)
                .setTitle("确认取消订单吗？")
                .setMessage("取消订单后，订单将无法继续支付且不在列表中展示，确定取消吗？")
                .setPositiveButton("确定") {
                    withPosition(it) {
                        trackEventWithDetail("电子照订单页", "取消订单")
                        cancelOrder(orders[it].orderId, orders[it].discount)
                    }
                }
                .create()
            dialog.show()
            Unit

        }
        /**
         * `RecyclerView`删除列表`Item`功能
         */
        OrderSwipeHelper(this, list)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            private var firstVisible = 0

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Pull-to-refresh is enabled only when the first row is fully visible or the list
                // is empty. firstVisible is updated in onScrolled.
                swipeRefreshLayout.isEnabled = firstVisible == 0 || orders.isEmpty()
                val manager = recyclerView.layoutManager
                // State 0 is RecyclerView's idle state, so the paging check runs only after
                // scrolling stops.
                if (newState == 0) {
                    val lastVisible: Int = if (manager is LinearLayoutManager) {
                        manager.findLastCompletelyVisibleItemPosition()
                    } else -1
                    LogUtil.d("$lastVisible:::${manager?.itemCount}")

                    // The next page is requested only when no error is pending, more pages exist,
                    // no refresh or load is running, and the last adapter item is fully visible.
                    // For example, with itemCount 11, a last fully visible position of 10 triggers
                    // a load.
                    if (!onLoadError && hasMore && !swipeRefreshLayout.isRefreshing
                        && !isLoading && lastVisible == (if (manager != null) manager.itemCount - 1 else -1)
                    ) {
                        LogUtil.d("加载")
                        // Set before the request so repeated idle events cannot start a second
                        // load; it is cleared when the request terminates.
                        isLoading = true
                        loadOrders()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Reads the outer manager from initRecyclerView, which is the list's layout
                // manager.
                firstVisible = manager.findFirstCompletelyVisibleItemPosition()
            }
        })
    }

    // Adds a swipe-to-reveal delete button to order rows. Deleting needs confirmation in a dialog.
    inner class OrderSwipeHelper(activity: OrderListActivity, view: View) :
        SwipeHelper(activity, view as RecyclerView) {
        override fun instantiateUnderlayButton(
            viewHolder: RecyclerView.ViewHolder,
            buttons: MutableList<SwipeButton>
        ) {
            buttons.add(
                SwipeButton("删除", 0xFFF54949.toInt()) {
                    val dialog = TwoButtonAlertDialog.Builder(this@OrderListActivity)
                        .setTitle("确认删除订单吗？")
                        .setMessage("删除订单后，订单将不在列表中展示，确定从服务器删除吗？")
                        .setPositiveButton("确定") {
                            withPosition(it) {
                                deleteOrder(orders[it].orderId, orders[it].discount)
                            }
                        }
                        .create()
                    dialog.show()
                    Unit
                })
        }

        /**
         * Only OrderViewHolder rows can be swiped; other view holder types in the adapter cannot.
         */
        override fun isSwipeable(viewHolder: RecyclerView.ViewHolder): Boolean {
            return viewHolder is OrderViewHolder
        }
    }

    // Back does not simply finish; it opens the main activity with its tab index set to 2.
    override fun onBackPressed() {
        MainActivity.tabIndex = 2
        startMainActivity()
    }

    private lateinit var adapter: OrderListAdapter

    // The same list instance is handed to the adapter, so it is cleared and filled in place and
    // never reassigned.
    private val orders: MutableList<Order> = mutableListOf()
    private var isFirstLoading: Boolean = false
    private var hasMore: Boolean = false
    private var onLoadError: Boolean = false
    // Holds the page info of the last loaded page; null means the next load starts from page 1.
    private var currentPage: Pages? = null
    private var isCreated: Boolean = false
    // Guards against overlapping loads started by the scroll listener; it is set there before
    // loadOrders.
    private var isLoading: Boolean = false

    // Takes the same extras as openOrderDetail but opens the batch detail screen.
    private fun openBatchDetail(order: Order, showDialog: Boolean, saveDialog: Boolean) {
        val intent =
            Intent(this, OrderBatchDetailActivity::class.java)
                .putExtra("ORDER", order as Parcelable)
                .putExtra("show dialog", showDialog)
                .putExtra("show dialog save", saveDialog)
        startIntent(intent)
    }

    // Takes the same extras as openOrderDetail but opens the Turing detail screen.
    private fun openTuringDetail(order: Order, showDialog: Boolean, saveDialog: Boolean) {
        val intent =
            Intent(this, OrderTuringDetailActivity::class.java)
                .putExtra("ORDER", order as Parcelable)
                .putExtra("show dialog", showDialog)
                .putExtra("show dialog save", saveDialog)
        startIntent(intent)
    }



}
