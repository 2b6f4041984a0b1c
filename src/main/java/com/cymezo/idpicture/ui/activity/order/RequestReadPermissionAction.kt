/*
 * When invoked, asks the batch activity to request permission, passing the read-permission string
 * resource as rationale.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R

internal class RequestReadPermissionAction(private val activity: OrderBatchDetailActivity) :
    () -> Unit {
    override fun invoke() {
        val rationale = activity.getString(R.string.permission_read)
        activity.requestPermission(
            rationale
        )
    }

}
