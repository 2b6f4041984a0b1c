/*
 * Shows the user's draft orders in a two-column staggered grid and lets them cancel one, start its
 * payment again, or re-cut its origin photo with a custom spec. A refresh clears the list, loads a
 * token, then fetches pages one after another until the server reports no more, appending each
 * page to the orders list that the adapter also holds. Once every page is in, the list is stored
 * in OrderCache, and a later first-page load reads that cache instead when the online config
 * allows it. Tapping an item records its order id, spec name and origin photo path and opens an
 * options sheet; its edit option opens the custom spec dialog, whose confirmation cuts the photo
 * and then opens the editor, either directly or after a warning. The paging fields currentPage,
 * hasMore, loadFailed and isFirstPage are shared by loadOrders, handleOrders and showLoadResult,
 * so all three must keep them in step.
 */
package com.cymezo.idpicture.ui.activity.drafts

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.bean.Pages
import com.cymezo.idpicture.bean.order.GetOrdersResult
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.bean.order.OrderResult
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.ApiException
import com.cymezo.idpicture.http.ErrorResult
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.HttpException
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BaseFragment
import com.cymezo.idpicture.ui.activity.edit.PictureEditActivity
import com.cymezo.idpicture.ui.activity.order.OrderCache
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.ui.activity.spec.CustomSpecDialog
import com.cymezo.idpicture.ui.activity.spec.SpecSearchActivity
import com.cymezo.idpicture.ui.dialog.PhotoOptionsDialog
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.OnlineConfig
import com.cymezo.idpicture.util.TokenLoader
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.getDrawableCompat
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.trackEvent
import com.cymezo.idpicture.util.trackEventWithDetail
import kotlinx.android.synthetic.main.fragment_drafts.*

class DraftsFragment : BaseFragment(), DraftBitmapView, SwipeRefreshLayout.OnRefreshListener {
    private lateinit var adapter: DraftsAdapter
    // Order picked by the last grid tap; delete, download and the editor launch all act on it.
    private var orderId: Int = 0
    private var pendingRefresh: Boolean = false
    // Spec name of the tapped order with the custom suffix applied; onSpecConfirmed copies it onto
    // the confirmed spec.
    private var specName: String? = null
    private var customSpecDialog: CustomSpecDialog? = null
    // Assigned in onSpecConfirmed before the cut that leads to showBitmap; being lateinit, reading
    // it before that throws.
    private lateinit var spec: PhotoSpec
    // The adapter receives this same list instance in onCreate, so every change here must be
    // followed by an adapter notify call.
    private val orders: MutableList<Order> = ArrayList()
    // Paging info from the last response; null means the next loadOrders fetches the first page.
    private var currentPage: Pages? = null
    private var isFirstPage: Boolean = false
    private var hasMore: Boolean = false
    private var loadFailed: Boolean = false
    private var presenter: DraftsPresenter? = null
    private var originPath: String? = null
    private var draftBottomDialog: PhotoOptionsDialog? = null
    // True only during the showLoadResult call made from showCachedOrders, so that call treats the
    // missing page info as no more to load.
    private var showingCache: Boolean = false

    /**
     * 下拉刷新，重新加载草稿列表
     */
    override fun onRefresh() {
        // Stops the pull spinner at once, because refresh shows its own loading view and hides the
        // refresh layout.
        swipeRefreshLayout.setRefreshing(false)
        refresh()
    }

    override fun showBitmap(bt: Bitmap) {
        dismissLoading()
        // Example: with a spec of 295 by 413 px, a 600 by 800 cut goes straight to the editor,
        // while a 200 by 300 cut, short on either side, first shows a dialog whose confirm button
        // still opens the editor.
        if (bt.width >= spec.pxWidth && bt.height >= spec.pxHeight) {
            // 尺寸满足规格要求，直接进入编辑页
            goToPictureEdit()
        } else {
            showTakePhotoDialog()
        }
    }

    override fun showError(error: Throwable) {
        dismissLoading()
        var message: String
        // API and HTTP errors use the handler's display text, an IllegalArgumentException is
        // logged and shown as a fixed resource message, and anything else shows its localized
        // message or, when that is null, its toString.
        if (error is ApiException) {
            message = HttpErrorHandler.getDisplayMessage(error)
        } else if (error is HttpException) {
            message = HttpErrorHandler.getDisplayMessage(error)
        } else if (error is IllegalArgumentException) {
            LogUtil.e(error)
            message = getString(R.string.decode_mask_with_rect_error)
        } else {
            LogUtil.d(error.localizedMessage)
            message = error.localizedMessage ?: error.toString()
        }

        // A message naming that storage host is replaced by a fixed text instead of being shown.
        if (message.contains("test-bucket.storage.example")) {
            message = "图片获取失败"
        }

        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val draftsPresenter = DraftsPresenter()
        // The presenter is attached with this fragment as its DraftBitmapView.
        draftsPresenter.attachView(this)
        presenter = draftsPresenter
        // getActivity() must be non-null at this point or the !! throws.
        adapter = DraftsAdapter(getActivity()!!, orders)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateView(inflater, container, R.layout.fragment_drafts)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // A reload starts at once if the page becomes visible while resumed, else in onResume.
            // The flag also makes onResume reload while the page stays visible, and it is cleared
            // when the page is hidden so a hidden page never reloads.
            if (isResumed) refresh()
            pendingRefresh = true
        } else {
            pendingRefresh = false
        }
    }

    /** The main screen shows and hides its tabs: a shown tab is the one the user sees. */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        userVisibleHint = !hidden
    }

    private fun setupPage() {
        trackEvent("草稿箱")

        setupRecyclerView()
        // The dialog's callbacks read specName and originPath, which are set by the most recent
        // item tap.
        val dialog = CustomSpecDialog(getActivity() as Context)

        dialog.setListener(object : CustomSpecDialog.CustomSpecListener {
            override fun onPpiHelp() {
                activity.showAlert(getString(R.string.ppiTitle), Html.fromHtml(getString(R.string.ppiHint)))
                trackEventWithDetail("DPI解释弹窗", "确定")
            }

            override fun onSpecConfirmed(spec: PhotoSpec) {
                spec.specName = specName.toString()

                // The confirmed spec is kept both here and as the app's current spec, so
                // goToPictureEdit sends this same spec.
                this@DraftsFragment.spec = spec
                App.instance.currentSpec = spec

                TwoButtonAlertDialog.Builder(activity)
                    .setTitle(getString(R.string.custom_spec_title))
                    .setMessage(getString(R.string.custom_spec_message))
                    .setPositiveButton(getString(R.string.goon)) {
                        // With no origin photo path, the continue button closes the dialog without
                        // doing anything.
                        if (originPath != null) {
                            showMessage("制作中")
                            // Order: reset, start the cut, then register callbacks; a bitmap
                            // result is stored with NewImages and checked against the spec size in
                            // showBitmap, and a null bitmap becomes an error dialog.
                            ImageProcess.reset()
                            ImageProcess.startCutWithOrigin(originPath!!, spec)
                            ImageProcess.setAction { result: ImageResult ->
                                if (result.bitmap != null) {
                                    NewImages.setOriginBack(result.bitmap)
                                    showBitmap(result.bitmap!!)
                                } else {
                                    showError(ErrorResult(Throwable()))
                                }
                            }
                            ImageProcess.setError { throwable: Throwable ->
                                showError(throwable)
                            }
                        }
                    }.create().show()
            }

            override fun onCancel() {
                // Clearing the path makes a later confirmation skip the cut until another item is
                // tapped.
                originPath = null
            }
        })
        dialog.setCancelable(false)
        dialog.init()
        customSpecDialog = dialog
    }

    private fun setupRecyclerView() {
        // The options sheet is created once and reused; later calls only rewire the grid.
        if (draftBottomDialog == null) {
            val dialog = PhotoOptionsDialog(activity)
            dialog.setListener(object : PhotoOptionsDialog.OptionListener {
                override fun delete() {
                    trackEventWithDetail("草稿箱页", "删除")

                    TwoButtonAlertDialog.Builder(activity)
                        .setTitle("确认取消订单吗？")
                        .setMessage("取消订单后，订单将无法继续支付且不在列表中展示，确定取消吗？")
                        .setPositiveButton("确定") {
                            // Cancels the order id read at the moment the button is pressed, i.e.
                            // the last one tapped.
                            cancelOrder(orderId)
                        }.create().show()
                }

                override fun edit() {
                    recordClick("263")
                    trackEventWithDetail("草稿箱页", "编辑")

                    customSpecDialog?.show()
                }

                override fun download() {
                    recordClick("262")

                    trackEventWithDetail("草稿箱页", "下载")

                    PayLauncher.launch(activity, 1, orderId, -1, true, from = "draft")
                }

                override fun cancel() {
                    trackEventWithDetail("草稿箱页", "取消")
                }
            })
            dialog.init()
            draftBottomDialog = dialog
        }

        // Two columns, scrolling vertically.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        orderlist.setLayoutManager(layoutManager)

        orderlist.setAdapter(adapter)

        adapter.onRetry = {
            refresh()
        }

        // Taps at an index past the orders are ignored; the spec name comes from specificationInfo
        // first, then from the photo's specification.
        adapter.onItemClick = { index: Int ->
            runIfValidIndex(index) { i: Int ->
                val specName = orders[i].specificationInfo?.specName
                    ?: orders[i].photoInfo?.specification?.specName

                // Example: a name X becomes X-自定义, a name already containing -自定义 is kept as is,
                // and no name at all becomes 自定义规格.
                this@DraftsFragment.specName = if (specName == null) "自定义规格" else if (specName.contains("-自定义")) specName else specName + "-自定义"
                orderId = orders[i].orderId
                originPath = null
                // The path may be null, in which case confirming a custom spec does no processing.
                originPath = orders[i].photoInfo?._photo_origin

                // The sheet gets the raw name, which may be null, not the suffixed one.
                draftBottomDialog?.setSpecName(specName)
                draftBottomDialog?.show()
            }
        }

        this.adapter.onToSearch = {
            val intent: Intent = Intent(activity, SpecSearchActivity::class.java)
            activity.startIntent(intent)
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.Primary)
        swipeRefreshLayout.setOnRefreshListener(this)
    }

    private fun runIfValidIndex(index: Int, l: (Int) -> Unit) {
        // Example: on a 10-item list, index 10 is dropped and index 9 runs the action.
        if (index < orders.size) {
            l.invoke(index)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads whenever the page resumes while still marked visible.
        if (pendingRefresh) {
            refresh()
        }
    }

    fun refresh() {
        // Clearing the page info makes the next load start at page 1.
        currentPage = null
        reloadDrafts()
    }

    private fun reloadDrafts() {
        // The list is emptied and the total reset before the token load, so the loading view shows
        // with no stale items.
        orders.clear()
        adapter.setTotalCount(0)
        showLoading()

        // Orders are fetched only after the token loads; a failed token load goes to
        // showLoadResult with no error.
        val loader: TokenLoader = tokenLoader.get().setLoadListener(object : TokenLoader.LoadListener {
            override fun onLoaded() {
                loadOrders()
            }

            override fun onLoadFailed() {
                showLoadResult(null)
            }
        })
        val disposables = disposable
        loader.loadToken(disposables)
    }

    fun loadOrders() {
        isFirstPage = currentPage == null
        val draftOrders: List<Order>? = OrderCache.getDrafts()

        // A first-page load uses the cache only when the online config allows it and a cached list
        // exists; cancelOrder clears the cache so the reload after a cancel hits the network.
        if (isFirstPage && OnlineConfig.isUseCache(activity) && draftOrders != null) {
            showCachedOrders(draftOrders)
            return
        }

        // Example: after page 2 with page size 10, the next call asks for page 3 of size 10; a
        // first call always asks for page 1 of size 10.
        val pageNum: Int = if (isFirstPage) 1 else currentPage!!.page + 1
        val pageSize: Int = if (isFirstPage) 10 else currentPage!!.pageSize

        disposable.add(networkService.getStorageOrders(pageNum, pageSize, arrayOf("created"), arrayOf("inch"))
            .map(ResponseBodyMapper())
            .compose(HttpErrorHandler.createErrorMapper<GetOrdersResult>())
            .doOnSubscribe { }
            .doOnTerminate { }
            .subscribe({ result: GetOrdersResult ->
                currentPage = result.pages
                // currentPage is stored first because handleOrders reads it to decide whether more
                // pages remain.
                handleOrders(result)
            }, { e: Throwable ->
                showLoadResult(e)
                loadFailed = true
                adapter.setShowFooterView(false)
            }))
    }

    private fun handleOrders(orderList: GetOrdersResult) {
        // Only the first page sets the adapter's total, taken from the server's page info.
        if (isFirstPage) {
            orders.clear()
            adapter.setTotalCount(orderList.pages.total)
        }

        // Count before this page's items are added, used as the start of the changed range.
        val currentCount: Int = if (orders.size > 0) orders.size else 0
        LogUtil.d(currentCount.toString() + ":" + orderList.orders.size + ":")
        for (order in orderList.orders) {
            orders.add(order)
        }

        if (orders.size > 0) {
            // Example: page 2 of 3 leaves more to load, page 3 of 3 does not.
            hasMore = if (currentPage != null) currentPage!!.page < currentPage!!.totalPages else true

            loadFailed = false
            LogUtil.d(hasMore.toString() + ":" + loadFailed + "::" + adapter.itemCount)
            if (!hasMore) {
                //缓存所有草稿
                OrderCache.setDrafts(orders)
            }

            // loadFailed was just reset, so this branch runs whenever more pages remain; each page
            // starts the next fetch, so the whole draft list loads before the list state is shown.
            if (!loadFailed && hasMore) {
                adapter.notifyItemRangeChanged(currentCount, orderList.orders.size)
                loadOrders()
            } else {
                showListState()
                adapter.setFooterState(internalShowFooterView = !loadFailed, internalShowLoadMoreView = hasMore)
                // With more than one page only the newly added range is notified; a single page
                // refreshes the whole grid.
                if (currentPage != null && currentPage!!.totalPages > 1) {
                    adapter.notifyItemRangeChanged(currentCount, orderList.orders.size)
                } else {
                    adapter.notifyDataSetChanged()
                }
            }
        } else {
            // An empty page goes to showLoadResult, which shows the empty view once no more pages
            // remain.
            showLoadResult(null)
        }
    }

    private fun showCachedOrders(list: List<Order>) {
        orders.clear()
        orders.addAll(list)
        adapter.notifyDataSetChanged()
        // The flag is raised only around this call, so showLoadResult, having no page info, counts
        // the cached list as complete and fetches nothing.
        showingCache = true
        showLoadResult(null)
        showingCache = false
    }

    private fun showLoadResult(e: Throwable?) {
        // With no page info yet, hasMore counts as true unless the cached list is being shown.
        hasMore = if (currentPage != null) currentPage!!.page < currentPage!!.totalPages else !showingCache

        loadFailed = (e != null)

        // With no orders, an error or the end of the pages shows the empty view; otherwise the
        // loading view stays.
        if (orders.isEmpty()) {
            if (loadFailed || !hasMore) {
                showEmpty(e)
            } else {
                showLoading()
            }
        } else {
            showContent()
        }

        adapter.setShowLoadMoreView(hasMore)
        adapter.setShowFooterView(!loadFailed)

        if (!hasMore) {
            // This also stores an empty list when the server returned none.
            OrderCache.setDrafts(orders)
        }

        // As in handleOrders, the next page fetch starts when this step succeeded and more pages
        // remain.
        if (!loadFailed && hasMore) {
            loadOrders()
        }
    }

    /**
     * 去掉名称中第一个括号（半角或全角）及其后的内容
     */
    private fun stripBracketSuffix(s: String): String {
        var name = s
        if (name.contains("(")) {
            name = name.substring(0, name.indexOf("("))
        }
        if (name.contains("（")) {
            name = name.substring(0, name.indexOf("（"))
        }
        return name
    }

    fun showContent() {
        orderlist.setVisibility(View.VISIBLE)
        emptyView.setVisibility(View.GONE)
        loadingView.setVisibility(View.GONE)
        order_bottom.setVisibility(View.GONE)
        swipeRefreshLayout.setVisibility(View.VISIBLE)
    }

    private fun showTakePhotoDialog() {
        TwoButtonAlertDialog.Builder(activity)
            .setTitle(getString(R.string.take_photo_result_dialog_title))
            .setMessage(getString(R.string.take_photo_result_dialog_tips1))
            .setPositiveButton(getString(R.string.take_photo_result_dialog_next)) {
                recordClick("038")
                goToPictureEdit()
            }
            .create().show()
    }

    private fun goToPictureEdit() {
        // An editor instance still referenced is finished before the new one starts with the order
        // id, the spec and the custom marker.
        PictureEditActivity.instance?.finish()
        val intent: Intent = Intent(activity, PictureEditActivity::class.java).putExtra("REORDER", orderId)
            .putExtra("SPEC", spec).putExtra("custom", 1)

        activity.startIntent(intent)
    }

    fun showListState() {
        orderlist.setVisibility(View.VISIBLE)
        swipeRefreshLayout.setVisibility(View.VISIBLE)
        emptyView.setVisibility(View.GONE)
        loadingView.setVisibility(View.GONE)
        order_bottom.setVisibility(View.GONE)
    }

    fun showLoading() {
        // The loading and empty states show order_bottom and hide the list and refresh layout; the
        // list states do the reverse.
        order_bottom.setVisibility(View.VISIBLE)
        emptyView.setVisibility(View.GONE)
        loadingView.setVisibility(View.VISIBLE)
        orderlist.setVisibility(View.GONE)
        swipeRefreshLayout.setVisibility(View.GONE)
    }

    fun showEmpty(e: Throwable?) {
        order_bottom.setVisibility(View.VISIBLE)
        emptyView.setVisibility(View.VISIBLE)
        loadingView.setVisibility(View.GONE)
        orderlist.setVisibility(View.GONE)
        swipeRefreshLayout.setVisibility(View.GONE)
        // API errors get a network-error view with retry, no error gets the empty prompt that
        // opens spec search, and any other error gets a generic error view with retry.
        if (e is ApiException) {
            emptyView.showNetworkError {
                refresh()
            }
        } else if (e == null) {
            emptyView.showEmptyState("空空如也，快去拍一张吧！", "去拍摄") {
                val intent: Intent = Intent(activity, SpecSearchActivity::class.java)
                activity.startIntent(intent)
            }
            emptyView.setImage(activity.getDrawableCompat(R.drawable.robot_order))
            emptyView.setButtonColors(activity.getColorCompat(R.color.White), R.drawable.corner_blue)
        } else {
            emptyView.showErrorState {
                refresh()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // setupPage uses views from the inflated layout, so it runs here; marking a shown page
        // visible sets pendingRefresh, since the fragment is not yet resumed, and onResume then
        // starts the first load.
        setupPage()
        if (!isHidden) userVisibleHint = true
    }

    private fun cancelOrder(orderId: Int) {
        disposable.add(networkService.cancelOrder(orderId)
            .map(ResponseBodyMapper())
            .compose(HttpErrorHandler.createErrorMapper<OrderResult>())
            .doOnSubscribe {
                // A toast shows when the request starts, and the loading view is dismissed when it
                // ends either way.
                showToastRes(R.string.cancelling_order)
            }
            .doOnTerminate {
                dismissLoading()
            }
            .doOnNext {
                // The draft cache is dropped before the refresh so the reload fetches from the
                // server rather than showing the cached list that still holds this order.
                OrderCache.setDrafts(null)
            }
            .subscribe({
                refresh()
            }, { throwable: Throwable ->
                Toasts.showError(throwable)
            }))
    }

    companion object {
        fun newInstance(): DraftsFragment {
            return DraftsFragment()
        }
    }
}
