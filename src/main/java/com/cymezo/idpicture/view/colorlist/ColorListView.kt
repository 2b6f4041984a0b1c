/*
 * Shows backdrops as a horizontal strip through a ColorAdapter that shares backdropList with this
 * view. setBackdrops must run first, because it clears and refills backdropList and builds the
 * adapter. Every other method does nothing while colorAdapter is null.
 */
package com.cymezo.idpicture.view.colorlist

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.bean.photo.Backdrop
import kotlin.jvm.JvmOverloads

class ColorListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var colorAdapter: ColorAdapter? = null
    private var backdropList: MutableList<Backdrop> = mutableListOf()

    /**
     * Replacing the list only swaps this view's reference. An adapter that is already built keeps
     * the old list until setBackdrops runs again.
     */
    var list: MutableList<Backdrop>
        get() = backdropList
        set(value) { backdropList = value }

    fun setData(backdrops: List<Backdrop>) {
        colorAdapter?.updateItems(backdrops)
        colorAdapter?.notifyDataSetChanged()
    }

    fun setpre(position: Int) {
        colorAdapter?.setPre(position)
    }

    /**
     * Unlike updateSelection, this does not call notifyDataSetChanged itself.
     */
    fun selectPosition(position: Int) {
        colorAdapter?.apply {
            setCheckedId(position)
        }
    }

    fun setBackdrops(
        backdrops: List<Backdrop>,
        shouldScale: Boolean,
        layout: Int? = null,
        action: ((Int) -> Unit)? = null
    ) {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        setLayoutManager(layoutManager)
        // Clears and refills the same list instance rather than assigning a new one, so a list
        // obtained earlier through list sees the new backdrops.
        backdropList.clear()
        backdropList.addAll(backdrops)
        colorAdapter = ColorAdapter(
            context,
            backdropList,
            layout,
            shouldScale,
            action
        )
        hasFixedSize()
        adapter = colorAdapter
    }

    fun updateSelection(position: Int) {
        colorAdapter?.apply {
            setCheckedId(position)
            notifyDataSetChanged()
        }
    }

    fun refreshAdapter() {
        colorAdapter?.notifyDataSetChanged()
    }
}
