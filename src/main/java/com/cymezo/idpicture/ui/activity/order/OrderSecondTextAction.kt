/*
 * Calls activity.setOrderSecondText with index 1 and the order's remark, using an empty string
 * when remark is null.
 */
package com.cymezo.idpicture.ui.activity.order

internal class OrderSecondTextAction(
    private val activity: OrderDetailActivity,
) : () -> Unit {
    override operator fun invoke() = applyOrderSecondText()

    private fun applyOrderSecondText() {
        activity.setOrderSecondText(1, activity.order.remark ?: "")
    }
}
