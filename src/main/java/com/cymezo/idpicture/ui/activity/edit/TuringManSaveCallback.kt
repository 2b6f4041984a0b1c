/*
 * Saving applies this man's code to the activity, then sends savedPath to resultCallback, or an
 * empty string when savedPath is null; confirm and dismiss do nothing.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.bean.Man
import com.cymezo.idpicture.view.maskEdit.ActionCallback

// man save 操作
class TuringManSaveCallback(
    private val activity: TuringEditActivity,
    private val man: Man
) : ActionCallback {

    override fun onSave() {
        activity.apply {
            applyManCode(man.code)
            resultCallback?.onResult(savedPath ?: "")
        }
    }

    override fun onConfirm() = Unit

    override fun onDismiss() = Unit
}
