/*
 * Shared no-op callback for places that need a () -> Unit.
 */
package com.cymezo.idpicture.ui.activity.preview

internal object VoidAction : () -> Unit {
    override fun invoke() {
        execute()
    }

    fun execute() {}
}
