package com.cymezo.idpicture.ui.activity.preview

/**
 * No-op consumer for a string value.
 */
internal object EmptyStringConsumer : (String) -> Unit {
    /**
     * Ignores the string it receives; one shared instance serves every caller.
     */
    override fun invoke(it: String) = Unit
}
