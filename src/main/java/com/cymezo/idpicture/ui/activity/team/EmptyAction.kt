/*
 * Stateless no-op function object, usable wherever a () -> Unit is expected.
 */
package com.cymezo.idpicture.ui.activity.team

internal object EmptyAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    private fun doNothing() {}
}
