/*
 * Shows a two-button dialog asking to confirm deleting a swiped order row; confirming runs
 * DeleteAction, which asks the activity to delete that order's photo.
 */
package com.cymezo.idpicture.ui.activity.order

import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog

/**
 * item左滑按钮的点击事件
 * 弹出确认删除订单照片的窗口
 */
class DeleteDialogHandler(private val outer: OrderActivity) : (Int) -> Unit {

    override fun invoke(index: Int) {
        TwoButtonAlertDialog.Builder(outer.requireActivity())
                .setTitle(outer.getString(R.string.delete_order))
                .setMessage(outer.getString(R.string.delete_order_tip))
                .setPositiveButton(outer.getString(R.string.confirm), DeleteAction(outer, index)).create().show()
    }

}
