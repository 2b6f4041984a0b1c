/*
 * No-op callback object; invoking it has no effect and holds no state.
 */
package com.cymezo.idpicture.ui.activity.preview

/**
 * 空操作回调。
 */
object EmptyDismissAction : () -> Unit {
    fun act() { }

    override fun invoke() = act()
}
