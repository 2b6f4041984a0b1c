/*
 * Flips the activity's original-image mode and logs two events; if the adapter had a selection, it
 * is cleared and NewImages.useLocal is turned off; the actions are then rebound.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.trackEventWithDetail

class OriginalToggleAction(private val activity: TuringNewEditActivity) : () -> Unit {
    override fun invoke() {
        trackEventWithDetail("是否放弃精修美颜弹窗", "是")
        activity.isOriginal = !activity.isOriginal
        trackEventWithDetail("证件照编辑页", "原图")
        if (activity.adapter?.isSelected == true) {
            activity.adapter?.isSelected = false
            NewImages.useLocal = false
            activity.adapter?.notifyDataSetChanged()
        }
        activity.bindActions()
    }
}
