/*
 * Shows a footer that switches between a loading spinner and an error message with an optional
 * retry control. The layout variant is chosen once at inflation. showLoading and the two error
 * methods then toggle the loading, errorText and retry children. After showErrorWithRetry, a click
 * returns the view to loading and calls the retry listener.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlinx.android.synthetic.main.load_more.view.*

class LoadMoreView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var retryListener: (() -> Unit)? = null

    init {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.LoadMoreView)
        // Reads index 0 of the styleable, defaulting to 1. The values 2, 3 and 4 pick their
        // numbered layouts, while 1, a missing attribute or any other number such as 7 falls back
        // to load_more.
        when (arr.getInteger(0, 1)) {
            2 -> View.inflate(context, R.layout.load_more_2, this)
            3 -> View.inflate(context, R.layout.load_more_3, this)
            4 -> View.inflate(context, R.layout.load_more_4, this)
            else -> View.inflate(context, R.layout.load_more, this)
        }
        arr.recycle()
    }

    private fun notifyRetry() {
        // Switching to loading first replaces the click handler with an empty one, so further
        // clicks do nothing while the retry runs.
        showLoading()
        retryListener?.invoke()
    }

    fun setLoadingColor(@ColorRes color: Int) {
        // The drawable is mutated so the tint does not spread to other spinners that share its
        // state.
        val indeterminate = loading.indeterminateDrawable.mutate()
        indeterminate.setColorFilter(context.getColorCompat(color), PorterDuff.Mode.SRC_IN)
        loading.indeterminateDrawable = indeterminate
    }

    fun showError(show: Boolean) {
        visibility = View.VISIBLE
        loading.visibility = View.GONE
        errorText.visibility = View.VISIBLE
        // No click handler is set here, so whichever handler was set last stays in place.
        retry.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showErrorWithRetry() {
        visibility = View.VISIBLE
        loading.visibility = View.GONE
        errorText.visibility = View.VISIBLE
        retry.visibility = View.VISIBLE
        // The handler covers the whole view, not only the retry child.
        setOnThrottledClickListener { notifyRetry() }
    }

    fun showLoading() {
        visibility = View.VISIBLE
        loading.visibility = View.VISIBLE
        errorText.visibility = View.GONE
        retry.visibility = View.GONE
        // Clicks are ignored while loading.
        setOnThrottledClickListener { }
    }

    fun setErrorText(text: String) {
        errorText.text = text
    }

    fun setRetryListener(listener: (() -> Unit)?) {
        this.retryListener = listener
    }
}
