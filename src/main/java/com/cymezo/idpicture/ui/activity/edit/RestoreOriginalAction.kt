/*
 * Records the yes answer of the discard-beautify dialog and marks beautify inactive. Only when the
 * beautify adapter exists and is selected does it deselect it, clear useLocal and redraw it.
 * Afterwards it shows the more-cloth entry only if cloths exist, resets the bounds view from the
 * spec and refreshes the preview. Unlike DiscardRefreshAction, it leaves the preview bitmap,
 * detail region and seek layouts untouched.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.view.View
import android.widget.RelativeLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.trackEventWithDetail
import com.cymezo.idpicture.view.BoundsImageView

/**
 * 切换到原图并重置精修状态
 */
class RestoreOriginalAction(
    private val activity: PictureEditActivity
) : () -> Unit {
    override fun invoke() {
        restoreOriginal()
    }

    private fun restoreOriginal() {
        // Event 270 is recorded only when beautify had been applied; event 268 is recorded every
        // time.
        if (PictureEditActivity.wasBeautifyApplied(activity)) recordClick("270")
        recordClick("268")
        trackEventWithDetail("是否放弃精修美颜弹窗", "是")
        PictureEditActivity.setBeautifyActive(activity, false)
        trackEventWithDetail("证件照编辑页", "原图")
        val adapter = PictureEditActivity.beautifyAdapter(activity)
        // If the adapter is null or not selected, useLocal keeps its current value and the list is
        // not redrawn.
        if (adapter != null && adapter.isSelected) {
            PictureEditActivity.beautifyAdapter(activity)?.isSelected = false
            NewImages.useLocal = false
            PictureEditActivity.beautifyAdapter(activity)?.notifyDataSetChanged()
        }
        // An empty cloth list hides the reMoreClouth layout; one or more cloths show it.
        activity.findViewById<RelativeLayout>(R.id.reMoreClouth).visibility =
            if (PictureEditActivity.getClothList(activity).isNotEmpty()) View.VISIBLE else View.GONE
        activity.findViewById<BoundsImageView>(R.id.boundsImageView).setSpecBounds(
            PictureEditActivity.getSpec(activity).width,
            PictureEditActivity.getSpec(activity).height,
            PictureEditActivity.getSpec(activity).dpi,
            PictureEditActivity.getSpec(activity).bgColor
        )
        // The refresh runs last, after the flag and the bounds have been updated.
        PictureEditActivity.refreshPreview(activity)
    }
}
