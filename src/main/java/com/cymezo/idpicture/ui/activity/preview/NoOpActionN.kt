/*
 * Stateless singleton callback whose invocation has no effect and returns Unit.
 */
package com.cymezo.idpicture.ui.activity.preview

/**
 * No-op callback.
 */
internal object NoOpActionN : () -> Unit {
    override fun invoke() = Unit
}
