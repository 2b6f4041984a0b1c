package com.cymezo.idpicture.ui.activity.setting

/**
 * Callback that does nothing.
 */
internal object NoOpAction : () -> Unit {
    /**
     * Single shared instance for places that require a callback but need no action.
     */
    override fun invoke() {
    }
}
