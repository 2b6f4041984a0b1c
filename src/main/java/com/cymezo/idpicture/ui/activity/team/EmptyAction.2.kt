package com.cymezo.idpicture.ui.activity.team

/**
 * Callback that does nothing, for callers that require a () -> Unit.
 */
object EmptyAction : () -> Unit {
    override fun invoke() {}
}
