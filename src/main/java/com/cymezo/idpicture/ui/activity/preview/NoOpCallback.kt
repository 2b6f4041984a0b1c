package com.cymezo.idpicture.ui.activity.preview

/**
 * Callback that does nothing.
 */
internal object NoOpCallback : () -> Unit { override fun invoke() = doNothing() }
/**
 * File-private, so the same name in NoOpAction.kt does not clash.
 */
private fun doNothing() = Unit
