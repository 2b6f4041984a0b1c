/*
 * Handles a tapped order the same way as ItemClickHandler, but it also records a click and passes
 * true as the last flag to the batch and plain order views.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.dialog.ImageExpiredDialog
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.trackEventWithDetail

class ItemClickWithCheckHandler(private val outer: OrderActivity) : (Int) -> Unit {

    private fun handleClick(int: Int) {
        if (outer.orders[int].draft != null && outer.orders[int].draft != false) {
            ImageExpiredDialog(outer.requireActivity(), outer.getString(R.string.order_photo_desc), outer.getString(R.string.order_photo), outer.getString(R.string.order_ok)).show()
        } else {
            // The click is recorded before the event is tracked, and both happen only for orders
            // that are not drafts.
            recordClick("086")
            trackEventWithDetail("电子照订单页", "订单详情")
            // A null type fails both the batch test and the deep-beauty test, so it reaches
            // openOrder.
            if (outer.orders[int] != null && outer.orders[int].type == "batch") {
                outer.openBatchOrder(outer.orders[int], false, true)
            } else if (outer.orders[int].type != null && (outer.orders[int].type == "deep_beauty" || outer.orders[int].type == "deep_beauty2")) {
                // The deep-beauty view still gets false for both flags, unlike the other two
                // branches.
                outer.openDeepBeautyOrder(outer.orders[int], false, false)
            } else {
                outer.openOrder(outer.orders[int], false, true)
            }
        }
    }

    override fun invoke(int: Int) {
        handleClick(int)
    }
}
