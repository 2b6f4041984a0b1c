package com.cymezo.idpicture.ui.activity.preview

/**
 * Stateless singleton for callers that need a callback but no action.
 */
internal object NoOpAction : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {}
}
