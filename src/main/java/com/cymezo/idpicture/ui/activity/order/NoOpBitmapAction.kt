/*
 * Zero-argument callback that does nothing when invoked, usable where an action is required.
 */
package com.cymezo.idpicture.ui.activity.order

internal object NoOpBitmapAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    private fun doNothing() {}
}
