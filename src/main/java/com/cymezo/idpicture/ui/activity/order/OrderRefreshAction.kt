/*
 * Asks the activity to refresh the photo of the order at a fixed index.
 */
package com.cymezo.idpicture.ui.activity.order

class OrderRefreshAction(private val outer: OrderActivity, private val index: Int) : () -> Unit {

    override fun invoke() {
        outer.requestOrderAction(index, OrderRefreshCallback(outer))
    }
}
