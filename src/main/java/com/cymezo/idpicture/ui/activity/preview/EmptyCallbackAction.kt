/*
 * Do-nothing function object for places that need a no-argument callback.
 */
package com.cymezo.idpicture.ui.activity.preview

/**
 * 空操作回调。
 */
object EmptyCallbackAction : () -> Unit {
    fun act() { }

    override fun invoke() = act()
}
