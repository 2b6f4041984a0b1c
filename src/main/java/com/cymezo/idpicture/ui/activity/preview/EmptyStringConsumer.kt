/*
 * String callback that discards its argument and does nothing.
 */
package com.cymezo.idpicture.ui.activity.preview

internal object EmptyStringConsumer : (String) -> Unit {
    override fun invoke(it: String) {
    }
}
