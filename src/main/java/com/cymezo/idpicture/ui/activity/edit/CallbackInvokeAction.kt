/*
 * Wraps a nullable CutCallback as an action that calls onDone only when the callback is present.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.view.maskEdit.CutCallback

class CallbackInvokeAction(private val callback: CutCallback?) : () -> Unit {
    override fun invoke() {
        callback?.onDone()
    }
}
