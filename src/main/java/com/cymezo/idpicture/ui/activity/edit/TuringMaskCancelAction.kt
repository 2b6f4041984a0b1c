/*
 * Invoking it calls onConfirm on the callback, or does nothing when the callback is null.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.view.maskEdit.ActionCallback

/**
 * 调用回调的确认操作
 */
internal class TuringMaskCancelAction(
    private val callback: ActionCallback?
) : () -> Unit {

    override fun invoke() {
        callback?.onConfirm()
    }
}
