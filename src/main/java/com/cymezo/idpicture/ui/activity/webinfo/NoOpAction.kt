/*
 * Zero-argument callback whose invoke returns Unit and has no other effect.
 */
package com.cymezo.idpicture.ui.activity.webinfo

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    private fun doNothing() = Unit
}
