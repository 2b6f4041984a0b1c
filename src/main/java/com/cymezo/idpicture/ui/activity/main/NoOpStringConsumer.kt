/*
 * String callback that ignores its argument, for places that require a (String) -> Unit.
 */
package com.cymezo.idpicture.ui.activity.main

object NoOpStringConsumer : (String) -> Unit {
    override fun invoke(it: String) {}
}
