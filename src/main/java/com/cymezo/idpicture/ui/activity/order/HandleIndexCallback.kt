/*
 * A callback that takes an index, ignores it and does nothing.
 */
package com.cymezo.idpicture.ui.activity.order

object HandleIndexCallback : (Int) -> Unit {
    override fun invoke(index: Int) {}
}
