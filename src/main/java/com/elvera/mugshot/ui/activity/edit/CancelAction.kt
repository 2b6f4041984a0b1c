/*
 * Cancel button handler: forwards to the error handler's callback onCancel, skipping null
 * callbacks.
 */
package com.elvera.mugshot.ui.activity.edit

internal class CancelAction(private val handler: ErrorHandler) : Function0<Unit> {
    override fun invoke() {
        this.notifyCancelled()
    }

    fun notifyCancelled() {
        this.handler.callback?.onCancel()
    }
}
