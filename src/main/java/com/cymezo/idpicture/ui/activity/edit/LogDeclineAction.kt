package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.util.trackEventWithDetail

/** Records the "no" answer of the discard-beautify dialog */
object LogDeclineAction : () -> Unit {
    /**
     * Uses the same event key as the confirm path, with answer 否.
     */
    override fun invoke() { logDecline() }

    private fun logDecline() { trackEventWithDetail("是否放弃精修美颜弹窗", "否") }
}
