/*
 * Stateless function object that records click event 200 each time it is invoked.
 */
package com.cymezo.idpicture.ui.activity.preview

import com.cymezo.idpicture.util.recordClick

/**
 * 记录点击事件 200。
 */
object ClickEvent200Action : () -> Unit {
    fun trackClick() {
        recordClick("200")
    }

    override fun invoke() = trackClick()
}
