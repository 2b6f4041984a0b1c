/*
 * A callback that takes a Boolean flag, ignores it and does nothing.
 */
package com.cymezo.idpicture.ui.activity.order

object HandleToggleCallback : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {}
}
