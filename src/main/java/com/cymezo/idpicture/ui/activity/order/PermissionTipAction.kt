/*
 * When invoked, shows the activity's permission_read string through its showTip method.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R

internal class PermissionTipAction(private val activity: OrderDetailActivity) : () -> Unit {
    override operator fun invoke() {
        val tip = activity.getString(R.string.permission_read)
        activity.showTip(tip)
    }
}
