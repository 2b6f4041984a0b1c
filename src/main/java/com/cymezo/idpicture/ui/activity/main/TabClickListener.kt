/*
 * Handles a click on the tab at a fixed index by logging it, telling the fragment about the
 * change, syncing its tab position and indicator, and then redrawing the navigator.
 */
package com.cymezo.idpicture.ui.activity.main

import android.view.View
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.trackEventWithDetail
import com.cymezo.idpicture.view.MagicIndicator.MagicIndicator

class TabClickListener(private val fragment: MainPhotoFragment,
                       private val index: Int) : (View) -> Unit {
    private fun handleClick(it: View) {
        recordClick("205")
        trackEventWithDetail("首页", fragment.titles[index])
        fragment.onTabChanged(index)
        // titles and tabPositions are both read at the same index, so each needs at least index +
        // 1 entries.
        fragment.tabPosition = fragment.tabPositions[index]
        fragment.requireView().findViewById<MagicIndicator>(R.id.magicIndicator).setCurrentItem(index)
        // If either navigator or its adapter is null, the redraw is skipped but the selection is
        // still refreshed.
        fragment.navigator?.adapter?.notifyDataSetChanged()
        fragment.refreshSelection()
    }

    override fun invoke(p1: View) = handleClick(p1)
}
