/*
 * Callback wrapper that forwards each invocation straight to the activity's reloadOrder method.
 */
package com.cymezo.idpicture.ui.activity.order

internal class ReloadOrderAction(private val activity: OrderDetailActivity) : () -> Unit {
    override operator fun invoke() = reloadOrder()

    private fun reloadOrder() {
        activity.reloadOrder()
    }
}
