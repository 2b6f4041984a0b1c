/*
 * Shows each Backdrop in a GestureView row, loading its image URL with the shared disposables, and
 * keeps one selected position. A click on a new row marks it, redraws the list and reports the
 * item through onClothSelected.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.content.Context
import android.text.TextUtils
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.GestureView
import io.reactivex.disposables.CompositeDisposable

class BackdropAdapter(context: Context, list: List<Backdrop>, val disposables: CompositeDisposable) :
    ItemAdapter<Backdrop>(context, list) {

    override val layoutResId = R.layout.item_gesture
    /**
     * Holds a list position, not a Backdrop field; -1 matches no row, so nothing is marked until a
     * click or resetSelection.
     */
    private var selectedId: Int = -1
    var onClothSelected: ((Backdrop) -> Unit)? = null

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val item = items[position]
        val view = viewHolder.itemView.findViewById<GestureView>(R.id.clothView)
        if (item.imageUrl != null && !TextUtils.isEmpty(item.imageUrl)) {
            view.loadImage(
                item.imageUrl,
                disposables
            )
        }
        if (selectedId == position) view.markSelected()
        else view.markUnselected()

        view.setOnThrottledClickListener {
            // Repeat clicks on the marked row end here, so onClothSelected fires only when the
            // selection changes.
            if (selectedId == position) {
                return@setOnThrottledClickListener
            }
            selectedId = position
            this.notifyDataSetChanged()
            onClothSelected?.invoke(item)
        }
    }

    // selects the first item
    fun resetSelection() {
        // Marks position 0 without calling onClothSelected.
        selectedId = 0
        this.notifyDataSetChanged()
    }
}
