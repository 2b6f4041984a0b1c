/*
 * Keeps a list of registered views and switches them so only the chosen one is visible, hiding the
 * rest as GONE or INVISIBLE.
 */
package com.cymezo.idpicture.util

import android.view.View

class ShowView {
    private val views: MutableList<View> = mutableListOf()

    // 只显示选择的，其他的隐藏
    fun showOnlyGone(view: View): View?{
        // Stays null when the view was never added; then every registered view is hidden.
        var checkView: View? = null
        for (v in views) {
            if (view == v) {
                v.visibility = View.VISIBLE
                checkView = v
            } else {
                v.visibility = View.GONE
            }
        }
        return checkView
    }
    fun showOnlyInvisible(view: View): View?{
        var checkView: View? = null
        for (v in views) {
            if (view == v) {
                v.visibility = View.VISIBLE
                checkView = v
            } else {
                // INVISIBLE, unlike GONE, keeps the hidden views' layout space.
                v.visibility = View.INVISIBLE
            }
        }
        return checkView
    }
    fun addView(view: View) {
        views.add(view)
    }

    fun removeView(view: View) {
        views.remove(view)
    }

    fun clear() {
        views.clear()
    }
}
