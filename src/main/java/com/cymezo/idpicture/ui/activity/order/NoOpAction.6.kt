package com.cymezo.idpicture.ui.activity.order

/**
 * Does nothing when invoked; use it where a callback is required.
 */
object NoOpAction : () -> Unit {
    override fun invoke() {}
}
