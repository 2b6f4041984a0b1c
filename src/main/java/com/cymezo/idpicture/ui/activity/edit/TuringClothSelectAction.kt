/*
 * Picking a cloth category swaps the shared clothes list for the activity's list under that key,
 * drops any pending preselection and redraws the whole adapter.
 */
package com.cymezo.idpicture.ui.activity.edit

import com.cymezo.idpicture.bean.Cloth
import com.cymezo.idpicture.util.Clicks
import com.cymezo.idpicture.util.trackEventWithDetail

// 服装选择点击事件
internal class TuringClothSelectAction(
    private val keys: List<String>,
    private val activity: TuringEditActivity,
    private val clothes: MutableList<Cloth>
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        // 数据统计
        Clicks.record(keys[index])
        trackEventWithDetail("精修证件照编辑页", keys[index])

        // The non-null assertion throws if clothMap has no entry for this key.
        val list = activity.clothMap[keys[index]]!!
        clothes.clear()
        clothes.addAll(list)
        activity.adapter.cancelPreselect()
        activity.adapter.notifyDataSetChanged()
    }
}
