/*
 * A shared no-op callback for places that need a () -> Unit.
 */
package com.cymezo.idpicture.ui.activity.order

internal object EmptyCallback : () -> Unit {
    override fun invoke() {}
}
