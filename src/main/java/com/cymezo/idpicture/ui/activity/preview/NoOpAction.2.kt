package com.cymezo.idpicture.ui.activity.preview

/**
 * 调用时不做任何事。
 */
    internal object NoOpAction : () -> Unit {
    /**
     * Fills a () -> Unit slot where the caller should see no effect.
     */
    override fun invoke() {
        // no-op
    }
}
