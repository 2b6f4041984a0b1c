/*
 * A singleton no-argument action whose invoke delegates to an empty method.
 */
package com.cymezo.idpicture.ui.activity.order

internal object NoOpAltAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    fun doNothing() {
        // do nothing
    }
}
