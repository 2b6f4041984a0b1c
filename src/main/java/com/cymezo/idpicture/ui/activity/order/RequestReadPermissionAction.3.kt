/*
 * Invoked with no arguments, it asks the activity for the permission named by the read-permission
 * string resource.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R

class RequestReadPermissionAction(private val activity: OrderTuringDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.requestPermission(activity.getString(R.string.permission_read))
    }
}
