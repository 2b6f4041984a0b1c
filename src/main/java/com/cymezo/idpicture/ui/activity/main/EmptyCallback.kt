/*
 * A shared no-argument callback whose invocation does nothing at all.
 */
package com.cymezo.idpicture.ui.activity.main

object EmptyCallback : () -> Unit {
    fun doNothing() {}

    override fun invoke() {
        doNothing()
    }
}
