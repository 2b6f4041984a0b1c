/*
 * Invoked as a no-argument function; it writes the order text, or an empty string when null, at
 * index 0.
 */
package com.cymezo.idpicture.ui.activity.order

class ApplyOrderTextAction(private val activity: OrderTuringDetailActivity) : () -> Unit {
    override fun invoke() {
        applyOrderText()
    }

    fun applyOrderText() {
        OrderTuringDetailActivity.setOrderText(activity, 0, activity.order.orderText() ?: "")
    }
}
