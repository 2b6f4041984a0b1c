/*
 * Deselects the beautify adapter and redraws its list if an adapter exists, then turns off
 * NewImages.useLocal. The preview refresh comes last, after the flag has been cleared.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.util.NewImages

class ResetAndRefreshAction(
    private val activity: PictureEditActivity
) : () -> Unit {
    override fun invoke() {
        resetAndRefresh()
    }

    private fun resetAndRefresh() {
        PictureEditActivity.beautifyAdapter(activity)?.isSelected = false
        PictureEditActivity.beautifyAdapter(activity)?.notifyDataSetChanged()
        NewImages.useLocal = false
        PictureEditActivity.refreshPreview(activity)
    }
}
