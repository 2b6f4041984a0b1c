package com.cymezo.idpicture.view.MagicIndicator

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.HorizontalScrollView

/**
 * A scrolling row of tabs: the tabs are the children of its one child (e.g. a LinearLayout).
 * setCurrentItem marks one tab selected and scrolls it into view.
 */
class MagicIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    HorizontalScrollView(context, attrs, defStyleAttr) {

    fun setCurrentItem(index: Int) {
        val tabs = getChildAt(0) as? ViewGroup ?: return
        for (i in 0 until tabs.childCount) {
            tabs.getChildAt(i).isSelected = i == index
        }
        val tab = tabs.getChildAt(index) ?: return
        // The selected tab is centred where the row can scroll that far.
        smoothScrollTo(tab.left + tab.width / 2 - width / 2, 0)
    }
}
