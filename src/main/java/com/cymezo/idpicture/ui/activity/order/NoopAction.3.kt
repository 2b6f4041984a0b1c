/*
 * Supplies a callback that does nothing when invoked, for optional actions.
 */
package com.cymezo.idpicture.ui.activity.order

internal object NoopAction : () -> Unit {
    override operator fun invoke() {
        // no-op
    }
}
