/*
 * A no-argument action that only sends one tracking event when invoked.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.util.trackEventWithDetail

/**
 * 放弃制作弹窗中继续操作的统计
 */
internal object TuringDiscardAction : () -> Unit {

    override fun invoke() {
        trackEventWithDetail("精修证件照放弃制作弹窗", "继续操作")
    }
}
