/*
 * Fills a (String) -> Unit slot where no action is wanted.
 */
package com.cymezo.idpicture.ui.activity.preview

/**
 * 忽略传入的文本。
 */
    internal object InputValidator : (String) -> Unit {
    override fun invoke(input: String) {
        // no-op
    }
}
