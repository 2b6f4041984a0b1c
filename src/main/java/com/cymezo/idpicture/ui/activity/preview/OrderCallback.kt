package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.bean.StoragePrice
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.ui.BaseView2

/**
 * The screen a [CutOrderContract.Presenter1] reports to: the price, the created order and the
 * outcome of paying for it.
 */
interface OrderCallback : BaseView2 {
    fun onPriceLoaded(price: StoragePrice)

    fun onOrderCreated(result: Order)

    fun onPayResult(orderId: String?)

    fun onPayCancel()

    fun onError(e: Throwable)
}
