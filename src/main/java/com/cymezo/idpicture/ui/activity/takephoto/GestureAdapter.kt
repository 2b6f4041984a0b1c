/*
 * Binds Gesture items to GestureView cells, with at most one cell selected. Each bind resets the
 * view, loads the item's image under the shared disposables when a url is present, and marks the
 * cell selected or not. A tap on a new cell records a click, moves the selection and passes the
 * item to onClothSelected. selectItem moves the selection from code.
 */
package com.cymezo.idpicture.ui.activity.takephoto

import android.content.Context
import android.text.TextUtils
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.Gesture
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.GestureView
import io.reactivex.disposables.CompositeDisposable

class GestureAdapter(context: Context, list: List<Gesture>, val disposables: CompositeDisposable) : ItemAdapter<Gesture>(context, list) {

    override val layoutResId = R.layout.item_gesture

    /**
     *  默认选中的为空
     */
    private var selectedId = -1

    var onClothSelected: ((Gesture) -> Unit)? = null


    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val item = items[position]
        val view = viewHolder.itemView

        
            view.findViewById<GestureView>(R.id.clothView).apply {
                reset()
                if (item.url != null && !TextUtils.isEmpty(item.url)) {
                    loadImage(item.url, disposables)
                }
                // Selection depends only on position, so it is re-applied on every bind of a
                // recycled view.
                if (selectedId == position) {
                    markSelected()
                } else {
                    markUnselected()
                }

                setOnThrottledClickListener {
                    // Tapping the selected cell again does nothing: no click record, no rebind and
                    // no callback.
                    if (selectedId == position) {
                        return@setOnThrottledClickListener
                    }
                    recordClick("141")

                    selectedId = position
                    notifyDataSetChanged()
                    onClothSelected?.also { handler ->
                        handler(item)
                    }
                }

            }


    }

    /**
     * Unlike a tap, this records no click and skips onClothSelected. An index outside the list,
     * such as -1, leaves no cell marked.
     */
    fun selectItem(index: Int) {
        selectedId = index
        notifyDataSetChanged()
    }
}
