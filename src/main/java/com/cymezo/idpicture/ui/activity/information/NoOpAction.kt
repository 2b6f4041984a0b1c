/*
 * Shared zero-argument callback that does nothing when invoked.
 */
package com.cymezo.idpicture.ui.activity.information

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
