/*
 * Zero-argument action with an empty body, for callbacks that need no work.
 */
package com.cymezo.idpicture.ui.activity.preview

internal object NoOpUnitAction : () -> Unit {
    override fun invoke() {
    }
}
