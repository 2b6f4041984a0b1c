/*
 * Shows a placeholder for a failed or empty load: a picture, a message and a button, inflated from
 * load_result_layout. Each show method fills all three. The two error variants differ only in
 * their fixed message and picture, while showNoResult takes its message from the caller and can
 * hide the button.
 */
package com.elvera.mugshot.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.elvera.mugshot.R
import com.elvera.mugshot.common.ColorUtils

/**
 * The only constructor takes a non-null AttributeSet, so the view is built from layout XML.
 */
class EmptyView(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.load_result_layout, this)
    }

    private fun setMessage(message: String) {
        findViewById<TextView>(R.id.loadResultMessage).text = message
    }

    fun setImage(drawable: Drawable?) {
        findViewById<ImageView>(R.id.loadResultImage).setImageDrawable(drawable)
    }

    /**
     * Neither error method changes the button's visibility, so a button hidden by showNoResult
     * stays hidden.
     */
    fun showInternetError(action: () -> Unit) {
        setButton("刷新一下", action)
        setMessage("请检查网络设置或稍后重试")
        setImage(
            ColorUtils.getDrawable(
                context,
                R.drawable.robot_internet_error
            )
        )
    }

    fun showNetworkError(action: () -> Unit) {
        setButton("刷新一下", action)
        setMessage("哎呀，出错了，刷新重试一下")
        setImage(
            ColorUtils.getDrawable(
                context,
                R.drawable.robot_network_error
            )
        )
    }

    fun showNoResult(
        message: String, button: String? = null, action: () -> Unit
    ) {
        setMessage(message)

        // A null or empty label hides the button, and action is then never attached.
        if (button != null && button.isNotEmpty()) {
            findViewById<TextView>(R.id.loadResultButton).visibility = View.VISIBLE
            setButton(button, action)
        } else {
            findViewById<TextView>(R.id.loadResultButton).visibility = View.GONE
        }
        setImage(
            ColorUtils.getDrawable(
                context,
                R.drawable.robot_no_result
            )
        )
    }

    private fun setButton(text: String, onClick: (() -> Unit)?) {
        findViewById<TextView>(R.id.loadResultButton).text = text
        // A null onClick leaves whatever listener was set before in place.
        if (onClick != null) {
            findViewById<TextView>(R.id.loadResultButton).setOnClickListener {
                onClick.invoke()
            }
        }
    }
}
