/*
 * A stateless callback object; invoking it returns at once with no effect.
 */
package com.cymezo.idpicture.ui.activity.order

object EmptyOrderActionAlt : () -> Unit {
    override fun invoke() {
        doNothing()
    }

    fun doNothing() {}
}
