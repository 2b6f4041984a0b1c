/*
 * Confirms discarding the beautify edits and opens the controls for one BeautifyItem: it clears
 * the adapter selection, switches NewImages.useLocal off, sets image1 back to image, and passes
 * the detail region to showView.showOnlyGone, keeping the result in detailRegionState.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.trackEventWithDetail
import com.cymezo.idpicture.view.SeekLayout

class DiscardConfirmAction(
    private val activity: TuringNewEditActivity,
    private val item: BeautifyItem
) : () -> Unit {
    override fun invoke() {
        trackEventWithDetail("是否放弃精修美颜弹窗", "是")
        activity.adapter?.isSelected = false
        activity.adapter?.notifyDataSetChanged()
        NewImages.useLocal = false
        activity.image1 = activity.image
        activity.detailRegionState = activity.showView.showOnlyGone(activity.findViewById<ConstraintLayout>(R.id.beautifyDetailRegion))
        trackEventWithDetail("证件照编辑页", item.title)
        val childItems = item.children
        // An item without children drives only the first seek bar; otherwise the second bar is
        // shown and children 0 and 1 fill both, so children must hold at least two entries.
        if (childItems == null) {
            activity.findViewById<SeekLayout>(R.id.secondSeekLayout).visibility = View.GONE
            activity.initialeSeekLayout(activity.findViewById(R.id.firstSeekLayout), item)
        } else {
            activity.findViewById<SeekLayout>(R.id.secondSeekLayout).visibility = View.VISIBLE
            activity.initialeSeekLayout(activity.findViewById(R.id.firstSeekLayout), childItems[0])
            activity.initialeSeekLayout(activity.findViewById(R.id.secondSeekLayout), childItems[1])
        }
    }
}
