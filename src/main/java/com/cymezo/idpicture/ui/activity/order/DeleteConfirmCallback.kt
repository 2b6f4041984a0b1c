/*
 * Deletes the photo of the order at the given index in orders.
 */
package com.cymezo.idpicture.ui.activity.order

class DeleteConfirmCallback(private val outer: OrderActivity) : (Int) -> Unit {

    override fun invoke(index: Int) {
        outer.deleteOrderPhoto(outer.orders[index].orderId, outer.orders[index].pictureId)
    }
}
