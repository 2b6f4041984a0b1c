/*
 * Lists picked bitmaps, plus one trailing footer item while fewer than MAX are held. getItemCount
 * and getItemViewType agree that the footer sits at index images.size. onCreateViewHolder inflates
 * the footer layout for that type, and onBindViewHolder wires clicks to the onDelete and
 * footerClicked callbacks.
 */
package com.cymezo.idpicture.ui.activity.feedback

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.Action
import com.cymezo.idpicture.view.maskEdit.IntAction
import kotlinx.android.synthetic.main.item_feedback.view.*

class FeedbackAdapter(context: Context, val images: MutableList<Bitmap>) :
    ItemAdapter<Bitmap>(context, images) {

    // Receives the bound position when an image's delete view is tapped; while null, taps do
    // nothing.
    var onDelete: IntAction? = null
    var footerClicked: Action? = null

    override val layoutResId: Int = R.layout.item_feedback

    override fun onBindViewHolder(viewHolder: ItemViewHolder, position: Int) {
        viewHolder.itemView.apply {
            when (getItemViewType(position)) {
                FOOTER -> {
                    // The whole footer item view is the click target, not a child view.
                    setOnThrottledClickListener {
                        footerClicked?.invoke()
                    }
                }
                NORMAL -> {
                    image.setImageBitmap(images[position])
                    delete.setOnThrottledClickListener {
                        onDelete?.invoke(position)
                    }
                }
            }
        }
    }

    // Items are bound in onBindViewHolder, nothing to do here
    override fun bindItemView(holder: ItemViewHolder, position: Int) {
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ItemViewHolder {
        return when (type) {
            FOOTER -> {
                val view =
                    LayoutInflater.from(context).inflate(R.layout.item_feedback_footer, viewGroup, false)
                ItemViewHolder(view)
            }
            else -> {
                // Non-footer types use ItemAdapter's own holder creation.
                super.onCreateViewHolder(viewGroup, type)
            }
        }
    }

    // Two images give three items (the last is the footer); four images give four items and no
    // footer.
    override fun getItemCount(): Int {
        return when {
            images.size < MAX -> images.size + 1
            else -> images.size
        }
    }

    // With three images, position 3 is FOOTER; with four, every position is NORMAL.
    override fun getItemViewType(position: Int): Int {
        return when {
            position == images.size && images.size < MAX -> FOOTER
            else -> NORMAL
        }
    }



}
