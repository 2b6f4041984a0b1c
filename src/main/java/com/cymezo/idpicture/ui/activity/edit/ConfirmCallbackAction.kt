/*
 * Wraps a CutCallback as a no-argument function so it can be passed where a plain action is
 * expected.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.view.maskEdit.CutCallback

/** Invokes callback onDone if available */
class ConfirmCallbackAction(
    private val callback: CutCallback?
) : () -> Unit {
    override fun invoke() { invokeCallback() }

    private fun invokeCallback() { callback?.onDone() }
}
