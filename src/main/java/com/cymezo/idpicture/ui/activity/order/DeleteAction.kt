package com.cymezo.idpicture.ui.activity.order

class DeleteAction(private val outer: OrderActivity, private val index: Int) : () -> Unit {
    // The swiped position is shifted down by one before lookup, e.g. 3 becomes 2.
    private val orderId = outer.orders.getOrNull(index - 1)?.orderId

    override fun invoke() {
        // The order swiped is looked up again, as a reload may have moved it or taken it away.
        outer.requestOrderAction(outer.orders.indexOfFirst { it.orderId == orderId }, DeleteConfirmCallback(outer))
    }
}
