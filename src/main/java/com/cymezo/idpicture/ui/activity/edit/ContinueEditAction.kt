/*
 * Stateless action shared through a single instance; invoking it only records one tracking event.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.util.trackEventWithDetail

class ContinueEditAction : () -> Unit {
    override fun invoke() {
        trackEventWithDetail("精修证件照放弃制作弹窗", "继续操作")
    }

    companion object {
        val instance = ContinueEditAction()
    }
}
