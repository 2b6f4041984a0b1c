/*
 * Callback that does nothing when invoked, usable wherever a () -> Unit is needed.
 */
package com.cymezo.idpicture.ui.activity.spec

internal object NoOpCallbackOne : () -> Unit {
    override fun invoke() { }
}
