/*
 * Binds image paths to bordered thumbnails and keeps a single selection. The selected position is
 * held in index and starts at the first item, which gets a 3-pixel border. Tapping a different
 * item redraws the old and new positions and then reports the tap to itemClickListener.
 */
package com.cymezo.idpicture.ui.activity.batchwork

import android.content.Context
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlinx.android.synthetic.main.item_batch_image.view.*

class ThumbnailAdapter(context: Context, private val images: ArrayList<String>) : ItemAdapter<String>(context, images) {

    private var preselect = -1
    private var index = 0

    override fun getItemCount(): Int = images.size

    override val layoutResId = R.layout.item_batch_image

    override fun bindItemView(viewHolder: ItemAdapter.ItemViewHolder, position: Int) {
        val itemView = viewHolder.itemView
        // Decodes the full bitmap on every bind, on the calling thread.
        val bitmap = BitmapUtil.loadBitmapFromUrl(images[position])
        // Caps each side at 1280, e.g. 4000x3000 becomes 1280x1280 target bounds.
        itemView.image.setImageBitmap(BitmapUtil.scaleToFit(Math.min(1280, bitmap.width), Math.min(1280, bitmap.height), bitmap))

        if (index == position)
            itemView.image.setBorderWidth(3)
        else
            itemView.image.setBorderWidth(0)

        itemView.setOnThrottledClickListener {
            // A repeat tap on the selected item does nothing.
            if (index == position) return@setOnThrottledClickListener

            preselect = index
            if (preselect != -1) {
                notifyItemChanged(preselect)
            }

            index = position
            notifyItemChanged(index)

            itemClickListener?.invoke(position)

        }
    }

}
