/*
 * Stores the constructor's flag in the shared NewImages.useLocal and then refreshes the activity's
 * preview, so the refresh runs after the flag is set.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.util.NewImages

class ApplyFlagAction(
    private val flag: Boolean,
    private val activity: PictureEditActivity
) : () -> Unit {
    override fun invoke() {
        applyFlagAndRefresh()
    }

    private fun applyFlagAndRefresh() {
        NewImages.useLocal = flag
        PictureEditActivity.refreshPreview(activity)
    }
}
