/*
 * HTTP observer for the order list: results go to the fragment's showOrders, and a failure runs
 * the base error handling before the order count text is reset.
 */
package com.cymezo.idpicture.ui.activity.mine

import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.order.GetOrdersResult
import com.cymezo.idpicture.http.HttpObserver
import io.reactivex.disposables.CompositeDisposable

class OrdersObserver(
        private val fragment: MineFragment,
        disposables: CompositeDisposable
) : HttpObserver<GetOrdersResult>(disposables) {

    override fun onError(e: Throwable) {
        // Base handling runs first; requireView then throws if the fragment has no view.
        super.onError(e)
        // Falls back to showing an order count of zero
        fragment.requireView().findViewById<TextView>(R.id.t2).text = "共0单"
    }

    override fun onNext(t: GetOrdersResult) {
        fragment.showOrders(t)
    }
}
