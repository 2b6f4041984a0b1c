/*
 * Retry button handler: reruns PictureEditActivity.runCut with the handler's saved arguments, logs
 * an analytics event, then calls the callback's onConfirm if present.
 */
package com.elvera.mugshot.ui.activity.edit

import com.elvera.mugshot.common.Analytics

internal class RetryAction(private val handler: ErrorHandler) : Function0<Unit> {
    override fun invoke() {
        this.retryGeneration()
    }

    fun retryGeneration() {
        PictureEditActivity.runCut(handler.activity, handler.spec, handler.clothKey, handler.map, handler.callback)
        Analytics.logEvent("022")
        this.handler.callback?.onConfirm()
    }
}
