/*
 * Sets up swipe-to-reveal on the order list, and gives each draft row a single delete button.
 */
package com.cymezo.idpicture.ui.activity.order

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.BaseActivity

class OrderSwipeHelper(private val outer: OrderActivity, activity: BaseActivity, orderRv: View) : SwipeHelper(activity, orderRv as RecyclerView) {
    override fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder, buttons: MutableList<SwipeHelper.SwipeButton>) {
        // The button shows the delete string in a fixed colour, and a tap on it opens the delete
        // confirmation for that row.
        buttons.add(SwipeHelper.SwipeButton(outer.getString(R.string.delete), 0xFFF54949.toInt(), DeleteDialogHandler(outer)))
    }

    override fun isSwipeable(viewHolder: RecyclerView.ViewHolder): Boolean {
        // Rows with any other holder type cannot be swiped.
        return viewHolder is DraftPhotoViewHolder
    }

}
