/*
 * Singleton () -> Unit that does nothing, behaving the same as EmptyAction.
 */
package com.cymezo.idpicture.ui.activity.order

internal  object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
