/*
 * Singleton callback that does nothing when invoked and returns Unit.
 */
package com.cymezo.idpicture.ui.activity.preview

/**
 * No-op callback.
 */
internal object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
