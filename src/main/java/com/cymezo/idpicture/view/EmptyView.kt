/*
 * Presents an empty, error or network-error state from an inflated layout: a message, an
 * illustration and an optional action button. Each show method sets all three parts. showButton
 * reveals the button and, when an action is given, attaches a throttled click listener. Child
 * views are found once and kept in an id-keyed cache until clearCache runs.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.getDrawableCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.maskEdit.Action

class EmptyView(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {


    init {
        inflate(context, R.layout.load_result_layout, this)
    }

    /**
     * With a null action, the label and visibility still change, but any listener set earlier
     * stays attached.
     */
    private fun showButton(string: String, action: Action?) {
        findCachedView<TextView>(R.id.loadResultButton).text = string
        findCachedView<TextView>(R.id.loadResultButton).visibility = View.VISIBLE
        action?.let {
            findCachedView<TextView>(R.id.loadResultButton).setOnThrottledClickListener {
                action()
            }
        }
    }

    fun showEmptyState(message: String, button: String? = null, action: Action) {
        setMessage(message)
        // A null or empty label hides the button, and the action is not attached in that case.
        if (button != null && button.isNotEmpty()) {
            showButton(button, action)
        } else {
            findCachedView<TextView>(R.id.loadResultButton).visibility = View.GONE
        }
        setImage(context.getDrawableCompat(R.drawable.robot_no_result))
    }

    fun setButtonColors(color: Int, back: Int) {
        findCachedView<TextView>(R.id.loadResultButton).setTextColor(color)
        findCachedView<TextView>(R.id.loadResultButton).setBackgroundResource(back)
    }

    /**
     * Uses a fixed built-in button label and message. showNetworkError differs from this only in
     * its message and image.
     */
    fun showErrorState(action: Action) {
        showButton("刷新一下", action)
        setMessage("哎呀，出错了，刷新重试一下")
        setImage(context.getDrawableCompat(R.drawable.robot_internet_error))
    }

    fun showNetworkError(action: Action) {
        showButton("刷新一下", action)
        setMessage("请检查网络设置或稍后重试")
        setImage(context.getDrawableCompat(R.drawable.robot_network_error))
    }

    private fun setMessage(string: String) {
        findCachedView<TextView>(R.id.loadResultMessage).text = string
    }

    fun setImage(drawable: Drawable?) {
        findCachedView<ImageView>(R.id.loadResultImage).setImageDrawable(drawable)
    }

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * This is an unchecked cast, so the caller's type must match the view at that id. A cached
     * view is reused until clearCache runs.
     */
    private fun <T : View> findCachedView(id: Int): T {
        return viewCache.getOrPut(id) {
            findViewById(id)
        } as T
    }

    fun clearCache() {
        viewCache.clear()
    }
}
