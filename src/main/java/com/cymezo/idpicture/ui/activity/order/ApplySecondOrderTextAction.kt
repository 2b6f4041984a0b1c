/*
 * Invoked as a no-argument function; it passes the order text, or an empty string when null, to
 * setSecondOrderText with index 1.
 */
package com.cymezo.idpicture.ui.activity.order

class ApplySecondOrderTextAction(private val activity: OrderTuringDetailActivity) : () -> Unit {
    override fun invoke() {
        applySecondOrderText()
    }

    fun applySecondOrderText() {
        OrderTuringDetailActivity.setSecondOrderText(activity, 1, activity.order.orderText() ?: "")
    }
}
