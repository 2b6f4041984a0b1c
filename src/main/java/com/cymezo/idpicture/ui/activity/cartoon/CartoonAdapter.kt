/*
 * Binds cartoon clothing items into list rows, marks one row as selected with a cover view, and
 * loads each thumbnail through FrescoImageLoader. The selection lives in selectedId, and the
 * previous selection lives in preselect. Tapping a row saves the old selection, refreshes both
 * rows and reports the item through onClothSelected. clearSelection and applySelection let callers
 * drop the selection and later bring back the earlier one. Thumbnails use a cached 100x100 bitmap
 * when there is one, otherwise an async load whose callback checks the view tag first.
 */
package com.cymezo.idpicture.ui.activity.cartoon

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CartoonPersonBeanItem
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.FrescoImageLoader
import com.cymezo.idpicture.util.ImageLoaderListener
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.colorlist.RoundRectImageView
import io.reactivex.disposables.Disposable

class CartoonAdapter(context: Context, list: List<CartoonPersonBeanItem>, val disposables: Disposable) : ItemAdapter<CartoonPersonBeanItem>(context, list) {
    override val layoutResId: Int = R.layout.item_cartoon
    /**
     * Starts at 0, so the first row shows the cover before any tap; -1 means no row is selected.
     */
    private var selectedId = 0
    private var preselect = 0

    var onClothSelected: ((CartoonPersonBeanItem) -> Unit)? = null

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val item = items[position]
        val root = viewHolder.itemView.findViewById<RelativeLayout>(R.id.root)
        root.findViewById<TextView>(R.id.name).text = item.name
        loadImage(item.url, disposables, root.findViewById<RoundRectImageView>(R.id.img))
        root.findViewById<ImageView>(R.id.cover).visibility = if (selectedId == position) View.VISIBLE else View.GONE

        root.setOnThrottledClickListener {
            // Tapping the row that is already selected neither refreshes rows nor fires
            // onClothSelected again.
            if (selectedId == position) return@setOnThrottledClickListener

            preselect = selectedId
            // After clearSelection, selectedId is -1, so there is no old row to redraw.
            if (preselect != -1) {
                notifyItemChanged(preselect)
            }

            selectedId = position
            notifyItemChanged(selectedId)
            onClothSelected?.invoke(item)
        }
    }

    class BitmapLoadCallback(private val imageView: ImageView) : ImageLoaderListener {
        /**
         * Captured at construction, after loadImage has set the tag to this url, so it records the
         * url being requested.
         */
        private val expectedUrl: Any? = imageView.getTag(R.id.img)

        override fun onBitmapLoaded(bitmap: Bitmap) {
            // If the row was rebound to another url while loading, the late result is dropped.
            if (imageView.getTag(R.id.img) != expectedUrl) return
            imageView.setImageBitmap(bitmap)
        }

        override fun onLoadFailed(throwable: Throwable?) {
            if (imageView.getTag(R.id.img) != expectedUrl) return
            imageView.setImageResource(R.drawable.cloth_placeholder)
        }
    }

    /**
     * For example, if clearSelection moved 3 into preselect and set selectedId to -1, this makes
     * row 3 selected again without firing onClothSelected.
     */
    fun applySelection() {
        if (selectedId != -1) {
            notifyItemChanged(selectedId)
        }
        selectedId = preselect
        notifyItemChanged(selectedId)
    }

    // Position that was selected before the latest selection change
    fun getPreselectedPosition(): Int = preselect

    fun clearSelection() {
        // Keeps the current selection so applySelection can bring it back.
        preselect = selectedId
        selectedId = -1
        notifyItemChanged(preselect)
    }

    fun loadImage(url: String, disposable: Disposable, image: ImageView) {
        image.setTag(R.id.img, url)
        val cachedBitmap = FrescoImageLoader(context).loadBitmap(url, 100, 100)
        if (cachedBitmap == null) {
            FrescoImageLoader(context).loadImage(url, 100, 100, BitmapLoadCallback(image))
        } else {
            image.setImageBitmap(cachedBitmap)
        }
    }
}
