/*
 * Takes the result of the order-list HTTP call and hands either the orders or the failure back to
 * the order activity.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.bean.order.GetOrdersResult
import com.cymezo.idpicture.http.HttpObserver
import io.reactivex.disposables.CompositeDisposable

class OrderListObserver(private val outer: OrderActivity, disposables: CompositeDisposable) : HttpObserver<GetOrdersResult>(disposables) {
    override fun onError(e: Throwable) {
        super.onError(e)
        // On failure the error is reported and refreshing is set on, and the adapter is told there
        // is nothing more to load.
        outer.onLoadFailed(e)
        outer.setRefreshing(true)
        outer.adapter.setHasMore(false)
    }

    override fun onNext(t: GetOrdersResult) {
        // The list is stored first so that onOrdersLoaded sees the new orders.
        outer.setOrders(t.orders)
        outer.onOrdersLoaded(t)
    }

}
