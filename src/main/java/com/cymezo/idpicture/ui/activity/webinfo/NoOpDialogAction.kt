/*
 * Zero-argument callback that does nothing beyond returning Unit when invoked.
 */
package com.cymezo.idpicture.ui.activity.webinfo

internal object NoOpDialogAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    private fun doNothing() = Unit
}
