/*
 * Callback that accepts a string and ignores it, returning Unit.
 */
package com.cymezo.idpicture.ui.activity.preview

/**
 * 接收字符串但不做处理。
 */
object NoOpStringConsumer : (String) -> Unit {
    fun accept(t: String) { }

    override fun invoke(t: String) = accept(t)
}
