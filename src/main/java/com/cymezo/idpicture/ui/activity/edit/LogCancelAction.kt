package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.util.trackEventWithDetail

/** Records the "no" answer of the discard-beautify dialog */
object LogCancelAction : () -> Unit {
    /**
     * This records the same 否 answer as LogDeclineAction.
     */
    override fun invoke() { logCancel() }

    private fun logCancel() { trackEventWithDetail("是否放弃精修美颜弹窗", "否") }
}
