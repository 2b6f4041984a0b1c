/*
 * Handles a pick of a cloth category by index. It records a click for that key, refills the shared
 * cloth list with that category's cloths from the activity's map, and makes the adapter drop its
 * preselection and redraw.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.bean.Cloth
import com.cymezo.idpicture.util.Clicks

class ClothCategorySelectAction(
    private val keys: List<String>,
    private val activity: PictureEditActivity,
    private val cloths: MutableList<Cloth>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        onItemSelected(index)
    }

    private fun onItemSelected(index: Int) {
        Clicks.record(keys[index])
        // The !! throws if the map has no entry for the key, and the index must lie within keys.
        val list = PictureEditActivity.getClothMap(activity)[keys[index]]!!
        // The list is cleared and refilled in place rather than replaced, so anything holding this
        // same list instance sees the new items.
        cloths.clear()
        cloths.addAll(list)
        activity.getClothAdapter().cancelPreselect()
        activity.getClothAdapter().notifyDataSetChanged()
    }
}
