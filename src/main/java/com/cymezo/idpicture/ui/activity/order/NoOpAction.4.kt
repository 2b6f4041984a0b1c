package com.cymezo.idpicture.ui.activity.order

/**
 * Does nothing when invoked; fits any slot that takes a () -> Unit.
 */
internal object NoOpAction : () -> Unit {

    override fun invoke() {
    }
}
