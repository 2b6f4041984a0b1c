/*
 * A callback object that does nothing when it is invoked as a function.
 */
package com.cymezo.idpicture.ui.activity.order

object EmptyOrderAction : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    fun doNothing() {}
}
