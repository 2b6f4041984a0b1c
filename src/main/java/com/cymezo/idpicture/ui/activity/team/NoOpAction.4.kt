package com.cymezo.idpicture.ui.activity.team

/**
 * A callback that does nothing, for slots that require a () -> Unit.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
