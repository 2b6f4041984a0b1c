/*
 * Singleton no-argument callback; invoking it does nothing at all.
 */
package com.cymezo.idpicture.ui.activity.preview

/**
 * 空操作回调。
 */
object EmptyClickAction : () -> Unit {
    fun act() { }

    override fun invoke() = act()
}
