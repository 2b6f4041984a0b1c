/*
 * Shows a list of bitmaps as thumbnails and keeps exactly one of them bordered as the selection,
 * starting with the first item. A tap on a different item refreshes the old and new rows so their
 * borders swap, then passes the tapped position to itemClickListener.
 */
package com.cymezo.idpicture.ui.activity.batchwork

import android.content.Context
import android.graphics.Bitmap
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlinx.android.synthetic.main.item_batch_image.view.image
import java.util.ArrayList

class BatchImageAdapter(context: Context, private val images: ArrayList<Bitmap>) :
        ItemAdapter<Bitmap>(context, images) {

    /**
     * Holds the previous selection only while a click is handled; -1 means there is none to
     * refresh.
     */
    private var index = -1
    private var preselect = 0

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val `object` = images[position]
        viewHolder.itemView.image.setImageBitmap(`object`)
        if (preselect == position) {
            viewHolder.itemView.image.borderWidth = 3
        } else viewHolder.itemView.image.borderWidth = 0
        viewHolder.itemView.setOnThrottledClickListener {

            // Tapping the item that is already selected neither redraws anything nor calls the
            // listener.
            if (preselect == position) {
                return@setOnThrottledClickListener
            }

            // Keep the previous selection so its border can be cleared
            index = preselect

            if (index != -1) {
                notifyItemChanged(index)
            }

            preselect = position

            // Redraws the tapped row so bindItemView gives it border width 3, since preselect now
            // matches its position.
            notifyItemChanged(preselect)
            itemClickListener?.invoke(position)


        }
    }

    override val layoutResId: Int = R.layout.item_batch_image


    override fun getItemCount(): Int {
        return images.size
    }
}
