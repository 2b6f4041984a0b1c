/*
 * Opens a tapped order in the view that matches its type, or shows an expiry notice when the order
 * is a draft.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.dialog.ImageExpiredDialog
import com.cymezo.idpicture.util.trackEventWithDetail

class ItemClickHandler(private val outer: OrderActivity) : (Int) -> Unit {

    private fun handleClick(int: Int) {

        // draft is a nullable flag, and only true counts as a draft; null and false both go on to
        // open the order.
        if (outer.orders[int].draft != null && outer.orders[int].draft != false) {
            ImageExpiredDialog(outer.requireActivity(), outer.getString(R.string.order_photo_desc), outer.getString(R.string.order_photo), outer.getString(R.string.order_ok)).show()
        } else {

            trackEventWithDetail("电子照订单页", "订单详情")
            // "batch" goes to the batch view, "deep_beauty" and "deep_beauty2" go to the
            // deep-beauty view, and any other or null type goes to openOrder, each with both flags
            // false.
            if (outer.orders[int].type != null && outer.orders[int].type == "batch") {
                outer.openBatchOrder(outer.orders[int], false, false)
            } else if (outer.orders[int].type != null && (outer.orders[int].type == "deep_beauty" || outer.orders[int].type == "deep_beauty2")) {
                outer.openDeepBeautyOrder(outer.orders[int], false, false)
            } else {
                outer.openOrder(outer.orders[int], false, false)
            }
        }
    }

    override fun invoke(int: Int) {
        handleClick(int)
    }
}
