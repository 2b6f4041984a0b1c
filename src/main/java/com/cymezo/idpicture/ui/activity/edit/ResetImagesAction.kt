/*
 * Clears the adapter's selection, switches NewImages.useLocal off and rebinds the actions, with no
 * tracking, unlike OriginalToggleAction.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.util.NewImages

class ResetImagesAction(private val activity: TuringNewEditActivity) : () -> Unit {
    override fun invoke() {
        activity.adapter?.isSelected = false
        activity.adapter?.notifyDataSetChanged()
        NewImages.useLocal = false
        activity.bindActions()
    }
}
