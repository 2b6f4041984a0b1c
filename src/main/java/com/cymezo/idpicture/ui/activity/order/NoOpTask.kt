/*
 * Empty task: invoking it returns Unit without any side effect.
 */
package com.cymezo.idpicture.ui.activity.order

/**
 * 空任务（什么也不做）
 */
object NoOpTask : () -> Unit {

    override operator fun invoke() = doNothing()

    private fun doNothing() {}
}
