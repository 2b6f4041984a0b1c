/*
 * Refreshes the photo of the order at the given index in orders.
 */
package com.cymezo.idpicture.ui.activity.order

class OrderRefreshCallback(private val outer: OrderActivity) : (Int) -> Unit {

    override fun invoke(index: Int) {
        outer.refreshOrderPhoto(outer.orders[index].orderId, outer.orders[index].pictureId)
    }
}
