package com.cymezo.idpicture.ui.activity.order

/**
 * Does nothing when invoked; use it where an action must be supplied.
 */
object EmptyAction : () -> Unit {
    override fun invoke() {}
}
