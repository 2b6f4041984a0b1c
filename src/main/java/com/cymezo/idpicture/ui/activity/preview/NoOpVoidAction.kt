/*
 * Zero-argument action with an empty body, behaving the same as NoOpUnitAction.
 */
package com.cymezo.idpicture.ui.activity.preview

internal object NoOpVoidAction : () -> Unit {
    override fun invoke() {
    }
}
