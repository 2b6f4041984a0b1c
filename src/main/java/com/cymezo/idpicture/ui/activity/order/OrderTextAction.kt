/*
 * Calls activity.setOrderText with index 0 and the order's remark; a null remark becomes an empty
 * string.
 */
package com.cymezo.idpicture.ui.activity.order

internal class OrderTextAction(
    private val activity: OrderDetailActivity,
) : () -> Unit {
    override operator fun invoke() = applyOrderText()

    private fun applyOrderText() {
        activity.setOrderText(0, activity.order.remark ?: "")
    }
}
