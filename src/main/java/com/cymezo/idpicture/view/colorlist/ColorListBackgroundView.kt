/*
 * Shows backdrops as a horizontal strip of swatches through a BackdropColorAdapter. setBackdrops
 * builds the layout manager and the adapter, so selectPosition does nothing until it has run.
 */
package com.cymezo.idpicture.view.colorlist

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.bean.photo.Backdrop
import kotlin.jvm.JvmOverloads

class ColorListBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var colorAdapter: BackdropColorAdapter? = null

    /**
     * Marks a row checked from code without calling action, then rebinds all rows.
     */
    fun selectPosition(position: Int) {
        colorAdapter?.checkedId = position
        colorAdapter?.notifyDataSetChanged()
    }

    fun setBackdrops(backdrops: List<Backdrop>, action: ((Int) -> Unit)? = null) {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        setLayoutManager(layoutManager)
        // The adapter gets its own MutableList filled from backdrops, not the caller's List.
        val backdropList = mutableListOf<Backdrop>()
        backdropList.addAll(backdrops)
        colorAdapter = BackdropColorAdapter(context, backdropList, action = action)
        adapter = colorAdapter
    }
}
