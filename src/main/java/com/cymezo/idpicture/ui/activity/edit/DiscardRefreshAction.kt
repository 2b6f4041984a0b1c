/*
 * Runs for a given beautify item when the discard-beautify dialog is answered yes. It records the
 * clicks and events, deselects the beautify adapter, turns useLocal off and puts the original
 * bitmap back as the preview. It then hides the detail region and sets up one or two seek layouts
 * from the item. It shows the more-cloth entry only when there are cloths, and resets the bounds
 * view to the current spec. All state is read and written through PictureEditActivity's static
 * accessors and NewImages.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.trackEventWithDetail
import com.cymezo.idpicture.view.BoundsImageView
import com.cymezo.idpicture.view.SeekLayout

class DiscardRefreshAction(
    private val activity: PictureEditActivity,
    private val item: BeautifyItem
) : () -> Unit {
    override fun invoke() {
        applyDiscardAndRefresh()
    }

    private fun applyDiscardAndRefresh() {
        // Event 270 is recorded only when beautify had been applied; event 268 is recorded every
        // time.
        if (PictureEditActivity.wasBeautifyApplied(activity)) recordClick("270")
        recordClick("268")
        trackEventWithDetail("是否放弃精修美颜弹窗", "是")
        // beautifyAdapter may return null, and then both adapter calls are skipped.
        PictureEditActivity.beautifyAdapter(activity)?.isSelected = false
        PictureEditActivity.beautifyAdapter(activity)?.notifyDataSetChanged()
        NewImages.useLocal = false
        PictureEditActivity.setPreviewBitmap(activity, PictureEditActivity.getOriginalBitmap(activity))
        // The value returned by showOnlyGone, given the detail-region layout, is stored back as
        // the activity's detail region.
        PictureEditActivity.setDetailRegion(
            activity,
            PictureEditActivity.getShowView(activity)
                .showOnlyGone(activity.findViewById<ConstraintLayout>(R.id.beautifyDetailRegion))
        )
        trackEventWithDetail("证件照编辑页", item.title)
        val subItems = item.children
        // An item without children drives only the first seek layout and hides the second. An item
        // with children feeds its first two children to the two layouts, so children needs at
        // least two entries or the index throws. Any further children are ignored.
        if (subItems == null) {
            activity.findViewById<SeekLayout>(R.id.secondSeekLayout).visibility = View.GONE
            PictureEditActivity.setupSeekLayout(
                activity,
                activity.findViewById(R.id.firstSeekLayout),
                item
            )
        } else {
            activity.findViewById<SeekLayout>(R.id.secondSeekLayout).visibility = View.VISIBLE
            PictureEditActivity.setupSeekLayout(
                activity,
                activity.findViewById(R.id.firstSeekLayout),
                subItems[0]
            )
            PictureEditActivity.setupSeekLayout(
                activity,
                activity.findViewById(R.id.secondSeekLayout),
                subItems[1]
            )
        }
        // An empty cloth list hides the reMoreClouth layout; one or more cloths show it.
        activity.findViewById<RelativeLayout>(R.id.reMoreClouth).visibility =
            if (PictureEditActivity.getClothList(activity).isNotEmpty()) View.VISIBLE else View.GONE
        // Width, height, dpi and background colour all come from the activity's current spec.
        activity.findViewById<BoundsImageView>(R.id.boundsImageView).setSpecBounds(
            PictureEditActivity.getSpec(activity).width,
            PictureEditActivity.getSpec(activity).height,
            PictureEditActivity.getSpec(activity).dpi,
            PictureEditActivity.getSpec(activity).bgColor
        )
    }
}
