/*
 * Stateless shared action that only logs a tracking event, the same event and detail
 * OriginalCancelAction logs.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.util.trackEventWithDetail

class DiscardCancelAction : () -> Unit {
    override fun invoke() {
        trackEventWithDetail("是否放弃精修美颜弹窗", "否")
    }

    companion object {
        val instance = DiscardCancelAction()
    }
}
