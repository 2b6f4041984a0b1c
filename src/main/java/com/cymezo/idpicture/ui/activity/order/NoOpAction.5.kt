package com.cymezo.idpicture.ui.activity.order

// 无操作的回调
internal object NoOpAction : () -> Unit {
    /**
     * Placeholder callback for places that require an action but should do nothing.
     */
    override fun invoke() {
        doNothing()
    }

    fun doNothing() {
        // do nothing
    }
}
