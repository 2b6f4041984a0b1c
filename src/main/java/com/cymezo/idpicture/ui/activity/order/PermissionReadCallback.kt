/*
 * Loads the storage permission explanation from the string resources and shows it through the
 * activity's message display.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R

/**
 * 存储权限说明提示回调
 */
internal class PermissionReadCallback(private val activity: OrderBatchDetailActivity) : () -> Unit {
    override fun invoke() {
        val des = activity.getString(R.string.permission_read)
        activity.showMessage(des)
    }
}
