/*
 * Handles a category tap: logs the chosen key, refills the target list from the activity's
 * category map, then drops any pending preselection and redraws the pages.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.bean.Cloth
import com.cymezo.idpicture.util.Clicks
import com.cymezo.idpicture.util.trackEventWithDetail

class CategorySelectAction(
    private val keys: List<String>,
    private val activity: TuringNewEditActivity,
    private val target: MutableList<Cloth>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        Clicks.record(keys[index])
        trackEventWithDetail("精修证件照编辑页", keys[index])
        // Throws if the key has no entry in the map.
        val list = activity.categoryGroupMap[keys[index]]!!
        target.clear()
        target.addAll(list)
        activity.pages.cancelPreselect()
        activity.pages.notifyDataSetChanged()
    }
}
