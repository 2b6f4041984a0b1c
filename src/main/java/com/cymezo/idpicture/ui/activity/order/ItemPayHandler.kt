/*
 * Starts payment for the tapped order, or shows the expiry notice instead if the order is a draft.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.ui.dialog.ImageExpiredDialog
import com.cymezo.idpicture.util.SharedPreferenceHelper

class ItemPayHandler(private val outer: OrderActivity) : (Int) -> Unit {

    private fun handleClick(int: Int) {
        if (outer.orders[int].draft != null && outer.orders[int].draft != false) {
            ImageExpiredDialog(outer.requireActivity(), outer.getString(R.string.order_photo_desc), outer.getString(R.string.order_photo), outer.getString(R.string.order_ok)).show()
        } else {
            // A true flag is stored under the order id's string form before payment is launched,
            // so it is already set if the launch then fails.
            SharedPreferenceHelper.putBoolean(outer.orders[int].orderId.toString(), true)
            PayLauncher.launch(outer.requireActivity() as BaseActivity, 1, outer.orders[int].orderId, -1, true)
        }
    }

    override fun invoke(int: Int) {
        handleClick(int)
    }
}
