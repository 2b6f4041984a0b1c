/*
 * Callback that can be invoked anywhere a no-argument action is expected, doing nothing.
 */
package com.cymezo.idpicture.ui.activity.team


object NoOpAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    private fun doNothing() {
    }
}
