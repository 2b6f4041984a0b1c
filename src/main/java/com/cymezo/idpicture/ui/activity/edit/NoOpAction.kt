/*
 * Shared function object that does nothing, for actions that need no response.
 */
package com.cymezo.idpicture.ui.activity.edit

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
