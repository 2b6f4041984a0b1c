/*
 * Zero-argument callback; invoking it returns Unit and changes no state.
 */
package com.cymezo.idpicture.ui.activity.webinfo

internal object NoOpConfirmAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    private fun doNothing() = Unit
}
