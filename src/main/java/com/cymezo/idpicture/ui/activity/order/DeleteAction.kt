package com.cymezo.idpicture.ui.activity.order

class DeleteAction(private val outer: OrderActivity, private val index: Int) : () -> Unit {

    override fun invoke() {
        // The swiped position is shifted down by one before lookup, e.g. 3 becomes 2.
        outer.requestOrderAction(index - 1, DeleteConfirmCallback(outer))
    }
}
