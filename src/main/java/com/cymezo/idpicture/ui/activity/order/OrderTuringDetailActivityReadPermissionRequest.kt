/*
 * Asks the activity to request the read permission, passing the permission name resolved from
 * string resources each time it runs.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R

internal class OrderTuringDetailActivityReadPermissionRequest(
    private val activity: OrderTuringDetailActivity
) : () -> Unit {
    private fun requestReadPermission() = activity.requestPermission(activity.getString(R.string.permission_read))
    
    override fun invoke() = requestReadPermission()
}
