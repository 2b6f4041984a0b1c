package com.cymezo.idpicture.ui.activity.team

/**
 * Callback that does nothing, for callers that require a () -> Unit.
 */
object NoOpAction : () -> Unit {
    override fun invoke() {}
}
