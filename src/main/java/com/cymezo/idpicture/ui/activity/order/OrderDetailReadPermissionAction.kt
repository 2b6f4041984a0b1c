/*
 * Invoking it reads the permission name from a string resource and asks the activity to request
 * it.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R

internal class OrderDetailReadPermissionAction(private val activity: OrderDetailActivity) : () -> Unit {

    override fun invoke() {
        val permission = activity.getString(R.string.permission_read)
        activity.requestPermission(permission)
    }
}
