/*
 * Shared no-op callback for string results; its argument is ignored.
 */
package com.cymezo.idpicture.ui.activity.preview

internal object EmptyStringConsumer : (String) -> Unit {
    override fun invoke(it: String) {
        accept(it)
    }

    fun accept(it: String) {}
}
