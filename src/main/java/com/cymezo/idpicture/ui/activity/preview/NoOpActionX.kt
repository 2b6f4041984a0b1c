/*
 * Singleton no-op callback, usable wherever a zero-argument action is required.
 */
package com.cymezo.idpicture.ui.activity.preview

/**
 * No-op callback.
 */
internal object NoOpActionX : () -> Unit {
    override fun invoke() = Unit
}
