/*
 * Singleton () -> Unit whose invocation does nothing, serving as a stateless placeholder callback.
 */
package com.cymezo.idpicture.ui.activity.team

internal object EmptyCallback : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    private fun doNothing() {}
}
