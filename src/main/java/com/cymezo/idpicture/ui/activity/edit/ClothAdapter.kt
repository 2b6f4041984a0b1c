/*
 * Shows cloth items in ClothView cells, loading images under the shared disposables. A tap on a
 * new item saves the old selection in preselect, refreshes both cells and reports the cloth.
 * confirmPreselect then moves the selection to the saved position, and cancelPreselect clears it.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.content.Context
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Cloth
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.ClothView
import io.reactivex.disposables.CompositeDisposable

class ClothAdapter(context: Context, list: List<Cloth>, val disposables: CompositeDisposable) : ItemAdapter<Cloth>(context, list) {
    override val layoutResId: Int
        get() = R.layout.item_cloth

    /**
     * -1 means no position is selected.
     */
    private var selectedId = -1
    var clouthkey: String? = null
    var onClothSelected: ((Cloth) -> Unit)? = null

    // 暂存的选中位置，确认或取消预选时使用
    private var preselect = -1

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val cloth = items[position]
        viewHolder.itemView.findViewById<ClothView>(R.id.clothView).run {
            reset()
            setText(cloth.name)
            loadImage(cloth.image, disposables)
            // A cell also shows as selected when its key equals clouthkey, so two cells can look
            // selected at once.
            if (selectedId == position || clouthkey == cloth.key) {
                select()
            } else {
                unselect()
            }
            setOnThrottledClickListener {
                // Tapping the selected item again does nothing.
                if (selectedId != position) {
                    preselect = selectedId
                    if (preselect != -1) notifyItemChanged(preselect)
                    selectedId = position
                    notifyItemChanged(selectedId)
                    onClothSelected?.invoke(cloth)
                }
            }
        }
    }

    fun confirmPreselect() {
        if (selectedId != -1) notifyItemChanged(selectedId)
        // Example: a tap moving the selection from 0 to 2 leaves preselect at 0; confirming
        // refreshes cell 2, then selects and refreshes cell 0.
        selectedId = preselect
        notifyItemChanged(selectedId)
    }

    fun preselectPosition(): Int = preselect

    fun cancelPreselect() {
        // Saves the current selection so a later confirmPreselect can restore it.
        preselect = selectedId
        val itemToCancel = selectedId
        selectedId = -1
        notifyItemChanged(itemToCancel)
    }
}
